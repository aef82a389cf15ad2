// Stand-in: the Kotlin standard library's kotlin.TuplesKt under its shrunk name d.o (a = to).
package d;

import kotlin.TuplesKt;

public final class o {
    private o() {
    }

    public static <A, B> k<A, B> a(A first, B second) {
        return new k<>(TuplesKt.to(first, second));
    }
}
