// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, shrunk names), which no registry
// serves: the activity delegate. A back press is offered to the top fragment first, then to the
// activity's onBackPressedSupport, which pops the back stack or finishes the activity.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class e {
    private final b_2 support;
    private final FragmentActivity activity;
    private me.yokeyword.fragmentation.a.b animator;

    public e(b_2 support) {
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    /** Default fragment background: none. */
    public int d() {
        return 0;
    }

    public void a(Bundle savedInstanceState) {
        animator = support.k();
    }

    public void b(Bundle savedInstanceState) {
    }

    public void g() {
    }

    public boolean a(MotionEvent ev) {
        return false;
    }

    public me.yokeyword.fragmentation.a.b b() {
        return animator;
    }

    public me.yokeyword.fragmentation.a.b c() {
        return new me.yokeyword.fragmentation.a.b();
    }

    /** onBackPressed: the top visible fragment may consume it, else the activity's onBackPressedSupport. */
    public void e() {
        // Only top-level fragments are asked here. Fragmentation also offers the press to the
        // active child fragment and then to its parents.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof c_2 && fragment.isVisible()) {
                if (((c_2) fragment).k()) return;
                break;
            }
        }
        support.a();
    }

    /** onBackPressedSupport: pop the back stack, or finish with the last screen. */
    public void f() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }
}
