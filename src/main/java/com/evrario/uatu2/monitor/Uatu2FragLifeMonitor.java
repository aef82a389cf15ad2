/*
 * Logs a page-shown event when a fragment resumes and a page-hidden event when it pauses, under
 * the fragment's canonical name. It skips fragments that have a superclass whose name contains
 * "Fragmentation" and fragments whose name contains any entry of a fixed filter list.
 */
package com.evrario.uatu2.monitor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.model.uelog.Uatu2AppPage;

import java.util.ArrayList;
import java.util.Arrays;

public final class Uatu2FragLifeMonitor extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * Only superclasses are checked, because the loop moves up before its first test. It ends with
     * false at Object's null superclass.
     */
    private boolean isFragmentation(Fragment fragment) {
        Class<?> clazz = fragment.getClass();
        while (true) {
            clazz = clazz.getSuperclass();
            if (clazz == null) {
                return false;
            }
            if (clazz.getName().contains("Fragmentation")) {
                return true;
            }
        }
    }

    /**
     * Matched as substrings of the canonical name, so both short names and full package paths
     * work.
     */
    private final ArrayList<String> filterPageList = new ArrayList<>(Arrays.asList(
            "SFLoadingDialogFragment",
            "lib.multithreading.recorder.fragment.ObserverFragment",
            "lib.androidx.permission.PermissionFragment",
            "NavHostFragment"
    ));

    private boolean isLegal(Fragment fragment) {
        if (isFragmentation(fragment)) {
            return false;
        } else {
            for (String it : filterPageList) {
                String canonicalName = fragment.getClass().getCanonicalName();
                // A fragment with no canonical name matches no filter entry and is logged under
                // "".
                if (canonicalName != null && canonicalName.contains(it)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        if (!isLegal(f)) {
            return;
        }
        String canonicalName = f.getClass().getCanonicalName();
        Uatu2.INSTANCE.log(
                new Uatu2AppPage(
                        canonicalName == null ? "" : canonicalName,
                        true
                )
        );
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        if (!isLegal(f)) {
            return;
        }
        String canonicalName = f.getClass().getCanonicalName();
        Uatu2.INSTANCE.log(new Uatu2AppPage(
                canonicalName == null ? "" : canonicalName,
                false
        ));
    }
}
