// Stand-in: the Kotlin standard library's kotlin.jvm.internal.Lambda under its shrunk name d.y.d.p.
package d.y.d;

public abstract class p<R> extends kotlin.jvm.internal.Lambda<R> {
    public p(int arity) {
        super(arity);
    }
}
