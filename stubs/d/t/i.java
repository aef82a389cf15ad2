// Stand-in: the Kotlin standard library's kotlin.collections.CollectionsKt under its shrunk name d.t.i
// (e = emptyList, n = asSequence).
package d.t;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class i {
    private i() {
    }

    public static <T> List<T> e() {
        return CollectionsKt.emptyList();
    }

    public static <T> Sequence<T> n(Iterable<? extends T> items) {
        return CollectionsKt.asSequence(items);
    }
}
