/*
 * Dismiss handler for the force dialog. It kills the current process, so even a dismissal that
 * does not come from the button still ends the app.
 */
package com.evrario.lib.supportx.hotfix;

import android.content.DialogInterface;
import android.os.Process;

final class ForceExitDismissListener implements DialogInterface.OnDismissListener {

	public static final ForceExitDismissListener INSTANCE = new ForceExitDismissListener();

	ForceExitDismissListener() {
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		Process.killProcess(Process.myPid());
	}
}
