/*
 * Stand-in for d.y.d.o, the shrunk name of the Kotlin standard library's
 * kotlin.jvm.internal.Intrinsics: the checks the shrunk callers use, handed on to kotlin-stdlib.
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

    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void c(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static String l(String self, Object other) {
        return Intrinsics.stringPlus(self, other);
    }
}
