// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, shrunk names), which no registry
// serves: the fragment side (getSupportDelegate, onEnterAnimationEnd, onLazyInitView, onSupportVisible,
// onSupportInvisible, isSupportVisible, onCreateFragmentAnimator, onBackPressedSupport, onFragmentResult).
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface c_2 {
    f d();

    void a(Bundle savedInstanceState);

    void b(Bundle savedInstanceState);

    void g();

    void h();

    boolean i();

    me.yokeyword.fragmentation.a.b j();

    boolean k();

    void b(int requestCode, int resultCode, Bundle data);
}
