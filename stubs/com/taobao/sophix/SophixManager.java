/*
 * Stand-in for the Aliyun Sophix hot-fix engine's com.taobao.sophix.SophixManager, which no registry
 * serves. There is no patch server here: queryAndLoadNewPatch finds a patch only when a test has
 * handed one with setNextPatch (used once); that patch then counts as loaded and its version is
 * reported, on a thread of its own as an engine would, to the listener the app set. Without one it
 * reports nothing. killProcessSafely ends the process, after which a loaded patch would apply.
 */
package com.taobao.sophix;

import android.os.Process;

public final class SophixManager {

    /** Told the version of each patch that was loaded. */
    public interface PatchLoadListener {
        void onPatchLoaded(String version);
    }

    private static final SophixManager INSTANCE = new SophixManager();

    private PatchLoadListener listener;
    private String nextPatch;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPatchLoadListener(PatchLoadListener listener) {
        this.listener = listener;
    }

    /** For tests only: the patch the next query finds. */
    public synchronized void setNextPatch(String version) {
        nextPatch = version;
    }

    public void queryAndLoadNewPatch() {
        final String version;
        final PatchLoadListener target;
        synchronized (this) {
            version = nextPatch;
            nextPatch = null;
            target = listener;
        }
        if (version == null || target == null) return;
        new Thread(() -> target.onPatchLoaded(version), "sophix-stand-in").start();
    }

    public void killProcessSafely() {
        Process.killProcess(Process.myPid());
    }
}
