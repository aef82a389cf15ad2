/*
 * Cancel button of the restart dialog. It only dismisses the dialog; the dialog's dismiss listener
 * then finishes DialogActivity and leaves the process running.
 */
package com.evrario.lib.supportx.hotfix;

import android.content.DialogInterface;

final class RestartCancelClickListener implements DialogInterface.OnClickListener {

	public static final RestartCancelClickListener INSTANCE = new RestartCancelClickListener();

	RestartCancelClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
