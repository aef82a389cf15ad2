/*
 * Click handler for the force dialog's only button. It kills the app's own process at once, so the
 * app continues only after a fresh start.
 */
package com.evrario.lib.supportx.hotfix;

import android.content.DialogInterface;
import android.os.Process;

final class ForceExitClickListener implements DialogInterface.OnClickListener {

	public static final ForceExitClickListener INSTANCE = new ForceExitClickListener();

	ForceExitClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Process.killProcess(Process.myPid());
	}
}
