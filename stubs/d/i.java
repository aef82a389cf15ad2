// Stand-in: the Kotlin standard library's kotlin.NoWhenBranchMatchedException under its shrunk name d.i.
package d;

public class i extends kotlin.NoWhenBranchMatchedException {
    public i() {
        super();
    }
}
