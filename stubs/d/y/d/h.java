// Stand-in: the Kotlin standard library's kotlin.jvm.internal.DefaultConstructorMarker under its shrunk
// name d.y.d.h (the unused last parameter of constructors with default arguments).
package d.y.d;

public final class h {
    private h() {
    }
}
