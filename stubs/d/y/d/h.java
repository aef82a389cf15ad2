/*
 * Stand-in for d.y.d.h, the shrunk name of the Kotlin standard library's
 * kotlin.jvm.internal.DefaultConstructorMarker (a final class never instantiated: the marker
 * parameter of synthetic constructors, always passed as null).
 */
package d.y.d;

public final class h {

    private h() {
    }
}
