/*
 * Confirm button of the restart dialog. It kills the app's own process immediately, so the app
 * continues only once it is started again.
 */
package com.evrario.lib.supportx.hotfix;

import android.content.DialogInterface;
import android.os.Process;

final class RestartExitClickListener implements DialogInterface.OnClickListener {

	public static final RestartExitClickListener INSTANCE = new RestartExitClickListener();

	RestartExitClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Process.killProcess(Process.myPid());
	}
}
