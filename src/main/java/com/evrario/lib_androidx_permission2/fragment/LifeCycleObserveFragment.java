/*
 * Provides a view-less fragment attached to an activity under a fixed tag, used to defer callbacks
 * until the fragment's onResume. getOrCreate reuses the attached instance or commits a new one
 * synchronously. runWhenResumed queues a ResumeTask in a deque. Each onResume either runs an
 * enabled task, which then removes itself, or enables a disabled one for the following resume.
 */
package com.evrario.lib_androidx_permission2.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public final class LifeCycleObserveFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = LifeCycleObserveFragment.class.getName();
    private HashMap _$_findViewCache;
    private final LinkedBlockingDeque<ResumeTask> callbacks = new LinkedBlockingDeque<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Another fragment type holding the same tag is removed in the same transaction that adds
         * the new one. commitNowAllowingStateLoss attaches the fragment before returning, so
         * callers can use it immediately, even after state was saved.
         */
        public final LifeCycleObserveFragment getOrCreate(FragmentActivity fragmentActivity) {
            Intrinsics.checkNotNullParameter(fragmentActivity, "activity");
            Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(LifeCycleObserveFragment.TAG);
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "activity.supportFragmentManager.beginTransaction()");
            if (fragment != null) {
                if (fragment instanceof LifeCycleObserveFragment) {
                    return (LifeCycleObserveFragment) fragment;
                }
                transaction.remove(fragment);
            }
            LifeCycleObserveFragment newFragment = new LifeCycleObserveFragment();
            transaction.add(newFragment, LifeCycleObserveFragment.TAG);
            transaction.commitNowAllowingStateLoss();
            return newFragment;
        }
    }

    public interface ResumeTask {
        boolean isEnabled();

        void run();

        void setEnabled(boolean z);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * LinkedBlockingDeque iterators are weakly consistent, so a task removing itself during this
     * loop does not throw ConcurrentModificationException.
     */
    public void onResume() {
        super.onResume();
        Iterator<ResumeTask> it = this.callbacks.iterator();
        while (it.hasNext()) {
            ResumeTask resumeTask = it.next();
            if (resumeTask.isEnabled()) {
                resumeTask.run();
            } else {
                resumeTask.setEnabled(true);
            }
        }
    }

    /**
     * The callback does not run right away. Registered while resumed, it is enabled and runs on
     * the next onResume. Registered while not resumed, the next onResume enables it and the one
     * after runs it. Each task runs at most once.
     */
    public final void runWhenResumed(Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        ResumeTask task = new ResumeTask() {
            private boolean enabled;

            public void run() {
                callback.invoke();
                callbacks.remove(this);
            }

            public boolean isEnabled() {
                return this.enabled;
            }

            public void setEnabled(boolean z) {
                this.enabled = z;
            }
        };
        if (isResumed()) {
            task.setEnabled(true);
        }
        this.callbacks.add(task);
    }

}
