// Stand-in: the Kotlin standard library's kotlin.Pair under its shrunk name d.k (c() = first,
// d() = second); it holds a real kotlin.Pair.
package d;

import kotlin.Pair;

public final class k<A, B> {
    private final Pair<A, B> pair;

    k(Pair<A, B> pair) {
        this.pair = pair;
    }

    public A c() {
        return pair.getFirst();
    }

    public B d() {
        return pair.getSecond();
    }
}
