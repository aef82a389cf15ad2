// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, shrunk names), which no registry
// serves: the fragment delegate. It tracks whether the fragment is visible to the user, calls its
// onSupportVisible / onSupportInvisible hooks, and pops it from its manager.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

public class f {
    private final c_2 support;
    private final Fragment fragment;
    private boolean supportVisible;

    public f(c_2 support) {
        this.support = support;
        this.fragment = (Fragment) support;
    }

    public void a() {
    }

    public void a(Bundle savedInstanceState) {
    }

    public Animation a(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void c(Bundle savedInstanceState) {
        support.a(savedInstanceState);
        support.b(savedInstanceState);
    }

    public void b(Bundle outState) {
    }

    public void b() {
        setVisible(!fragment.isHidden() && fragment.getUserVisibleHint());
    }

    public void c() {
        setVisible(false);
    }

    public void d() {
    }

    public void e() {
    }

    public void a(boolean hidden) {
        if (fragment.isResumed()) setVisible(!hidden);
    }

    public void b(boolean isVisibleToUser) {
        if (fragment.isResumed()) setVisible(isVisibleToUser);
    }

    public void d(Bundle savedInstanceState) {
    }

    public void e(Bundle savedInstanceState) {
    }

    public void f() {
    }

    public void g() {
    }

    public boolean h() {
        return supportVisible;
    }

    public me.yokeyword.fragmentation.a.b i() {
        return new me.yokeyword.fragmentation.a.b();
    }

    public boolean k() {
        return false;
    }

    public void a(int requestCode, int resultCode, Bundle data) {
    }

    /** Pops this fragment from the manager that holds it. */
    public void l() {
        fragment.getParentFragmentManager().popBackStack();
    }

    private void setVisible(boolean visible) {
        if (supportVisible == visible) return;
        supportVisible = visible;
        if (visible) support.g(); else support.h();
    }
}
