/*
 * Shows a restart prompt after a hotfix patch is installed. onCreate reads the patch description
 * saved under patch_model in the tinker_share_config preferences and keeps it in the static
 * currentPatch. It then picks a dialog by the patch strength: a STRONG patch gets a dialog whose
 * button and dismissal both kill the process. Any other or missing strength gets a dialog that
 * either kills the process or just closes the activity. Companion.start launches the activity from
 * any Context.
 */
package com.evrario.lib.supportx.hotfix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.evrario.lib.supportx.hotfix.patch.model.PatchInfo;
import com.evrario.lib.supportx.hotfix.patch.model.PatchStrength;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DialogActivity extends AppCompatActivity {

	public static final Companion Companion;
	/**
	 * Shared by onCreate and both dialog builders. Because it is static, it keeps the last parsed
	 * patch across activity instances.
	 */
	private static PatchInfo currentPatch;

	static {
		Companion = new Companion(null);
	}

	@RequiresApi(17)
	private final void showForceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("有更新安装完成，请重启应用");
		CharSequence charSequence = "";
		PatchInfo patchInfo = currentPatch;
		if (patchInfo != null) {
			CharSequence subtitle = patchInfo.getMessage();
			charSequence = "";
			if (subtitle != null) {
				charSequence = subtitle;
			}
		}
		boolean isEmpty;
		// A null patch and a null message both end up as the empty string here, so either case
		// counts as empty.
		if (charSequence.length() != 0) {
			isEmpty = false;
		} else {
			isEmpty = true;
		}
		// Without a patch message the dialog shows no message at all
		if (!isEmpty) {
			PatchInfo patchInfo1 = currentPatch;
			charSequence = patchInfo1 == null ? null : patchInfo1.getMessage();
		} else {
			charSequence = null;
		}
		// Both the only button and any dismissal end the process, so the user can leave this
		// dialog only by ending the app.
		AlertDialog alertDialog = builder.setMessage(charSequence).setPositiveButton("确定", ForceExitClickListener.INSTANCE).setOnDismissListener(ForceExitDismissListener.INSTANCE).create();
		// Not cancelable, so a back press or an outside touch cannot close the dialog without
		// going through its listeners.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@RequiresApi(17)
	private final void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("有更新安装完成，是否现在重启？");
		CharSequence charSequence = "";
		PatchInfo patchInfo = currentPatch;
		if (patchInfo != null) {
			CharSequence subtitle = patchInfo.getMessage();
			charSequence = "";
			if (subtitle != null) {
				charSequence = subtitle;
			}
		}
		boolean isEmpty;
		if (charSequence.length() != 0) {
			isEmpty = false;
		} else {
			isEmpty = true;
		}
		// Without a patch message the dialog shows no message at all
		if (!isEmpty) {
			PatchInfo patchInfo1 = currentPatch;
			charSequence = patchInfo1 == null ? null : patchInfo1.getMessage();
		} else {
			charSequence = null;
		}
		// Confirm kills the process. Cancel only dismisses the dialog, and this dismiss listener
		// then finishes the activity so no blank screen is left behind.
		AlertDialog alertDialog = builder.setMessage(charSequence).setPositiveButton("确定", RestartExitClickListener.INSTANCE).setNegativeButton("取消", RestartCancelClickListener.INSTANCE).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	@RequiresApi(17)
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		SharedPreferences sharedPreferences = getSharedPreferences("tinker_share_config", 4);
		currentPatch = PatchInfo.Companion.parse(sharedPreferences.getString("patch_model", ""));
		// finish() does not return, so execution goes on with currentPatch null. The strength
		// check is then skipped and showRestartDialog runs with no message.
		if (currentPatch == null) {
			finish();
		}
		PatchInfo patchInfo = currentPatch;
		if (patchInfo != null) {
			PatchStrength patchStrength = patchInfo.getPatchStrength();
			if (patchStrength != null) {
				// Strengths are compared by value, so only a strength whose value equals STRONG's
				// forces the exit. A null strength falls through to the restart dialog.
				if (patchStrength.getValue() == PatchStrength.STRONG.getValue()) {
					showForceDialog();
					return;
				}
			}
		}
		showRestartDialog();
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final void start(Context context) {
			Intrinsics.checkParameterIsNotNull(context, "context");
			Intent intent = new Intent(context, DialogActivity.class);
			intent.setFlags(268435456);
			context.startActivity(intent);
		}

	}
}
