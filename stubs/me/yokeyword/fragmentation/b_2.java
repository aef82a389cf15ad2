// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, shrunk names), which no registry
// serves: the activity side (getSupportDelegate, getFragmentAnimator, onCreateFragmentAnimator,
// onBackPressedSupport).
package me.yokeyword.fragmentation;

public interface b_2 {
    e i();

    me.yokeyword.fragmentation.a.b j();

    me.yokeyword.fragmentation.a.b k();

    void a();
}
