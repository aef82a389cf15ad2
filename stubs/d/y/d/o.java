/*
 * Stand-in for d.y.d.o, the shrunk name of the Kotlin standard library's
 * kotlin.jvm.internal.Intrinsics: the null checks the shrunk callers use, handed on to kotlin-stdlib.
 */
package d.y.d;

import kotlin.jvm.internal.Intrinsics;

public final class o {

    private o() {
    }

    /** Intrinsics.checkExpressionValueIsNotNull */
    public static void b(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    /** Intrinsics.checkParameterIsNotNull */
    public static void f(Object value, String paramName) {
        Intrinsics.checkParameterIsNotNull(value, paramName);
    }
}
