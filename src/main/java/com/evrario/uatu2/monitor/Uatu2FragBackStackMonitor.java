/*
 * Logs a page switch when the top app fragment of one FragmentActivity changes after a back-stack
 * change. Each instance keeps its own last fragment id. It picks the topmost fragment whose class
 * is in the com.evrario package or has no canonical name, and it builds ids like the activity
 * monitor does.
 */
package com.evrario.uatu2.monitor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.helper.Uatu2PageName;
import com.evrario.uatu2.model.uelog.Uatu2PageSwitchLog;

import java.util.List;

public final class Uatu2FragBackStackMonitor implements FragmentManager.OnBackStackChangedListener {
    private final FragmentActivity fragmentActivity;
    /**
     * Empty until the first back-stack change that finds a fragment, so that first change logs no
     * switch.
     */
    private String currentFragmentId = "";

    public Uatu2FragBackStackMonitor(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    private String logName(Fragment fragment) {
        String logName = Uatu2PageName.COMPANION.getUatu2PageName(fragment.getClass().getAnnotations());
        String canonicalName = fragment.getClass().getCanonicalName();
        // Anonymous and local classes have no canonical name. Without an annotation name, such a
        // fragment's id is "".
        String className = canonicalName == null ? "" : canonicalName;
        className = className.replace("com.evrario.", "");
        if (!logName.isEmpty()) {
            className += "^" + logName;
        }
        return className;
    }

    private Fragment topFragment(FragmentActivity fragmentActivity) {
        List<Fragment> fragmentList = fragmentActivity.getSupportFragmentManager().getFragments();
        // Scans from the end of the list so the most recently added fragment that qualifies wins.
        // It returns null when none qualifies.
        for (int index = fragmentList.size() - 1; index >= 0; index--) {
            String qualifiedName = fragmentList.get(index).getClass().getCanonicalName();
            // 只取 com.evrario 包下（或取不到类名）的 fragment
            if (qualifiedName == null || qualifiedName.startsWith("com.evrario")) {
                return fragmentList.get(index);
            }
        }
        return null;
    }

    @Override
    public void onBackStackChanged() {
        try {
            Fragment topFragment = topFragment(fragmentActivity);
            // Keeps the previous id when no fragment qualifies.
            if (topFragment == null) {
                return;
            }
            // A switch is logged only when a previous id exists and differs, for example from
            // "a.ListFragment" to "a.DetailFragment".
            if (!currentFragmentId.isEmpty() && !currentFragmentId.equals(logName(topFragment))) {
                Uatu2.INSTANCE.log(new Uatu2PageSwitchLog(
                        currentFragmentId,
                        logName(topFragment)
                ));
            }
            currentFragmentId = logName(topFragment);
        } catch (Exception e) {
            // 忽略回退栈处理中的异常
        }
    }
}
