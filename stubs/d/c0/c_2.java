// Stand-in: the Kotlin standard library's kotlin.sequences.SequencesKt under its shrunk name d.c0.c_2
// (d = mapNotNull, g = toList).
package d.c0;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class c_2 {
    private c_2() {
    }

    public static <T, R> Sequence<R> d(Sequence<? extends T> items, Function1<? super T, ? extends R> transform) {
        return SequencesKt.mapNotNull(items, transform);
    }

    public static <T> List<T> g(Sequence<? extends T> items) {
        return SequencesKt.toList(items);
    }
}
