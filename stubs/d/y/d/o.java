// Stand-in: the Kotlin standard library's kotlin.jvm.internal.Intrinsics under its shrunk name d.y.d.o,
// as the uatu2 Java files call it; each member hands on to the real one.
package d.y.d;

import kotlin.jvm.internal.Intrinsics;

public final class o {
    private o() {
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
