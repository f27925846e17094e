/*
 * Keeps one loading dialog, through a lazily created holder-class singleton, attached to the
 * activity that PlatformBridge last recorded. showWithCancelable rebuilds the dialog whenever that
 * activity differs from the dialog's owner and otherwise reuses it. dismiss hides it.
 */
package com.mellador.xiaomi.support;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.mellador.xiaomi.R;

public class LoadingDialog {
	private AlertDialog dialog;

	private LoadingDialog() {
	}

	private static final class InstanceHolder {
		private static final LoadingDialog instance = new LoadingDialog();
	}

	public static LoadingDialog getInstance() {
		return InstanceHolder.instance;
	}

	public void show() {
		showWithCancelable(true);
	}

	/**
	 * The cancelable flag only takes effect on the call that builds the dialog, since it is built
	 * once per game activity and reused after.
	 */
	public void showWithCancelable(boolean cancelable) {
		// Uses peekActivity, not getCurrentActivity, so no reflection lookup runs; with no
		// recorded activity nothing is shown.
		if (PlatformBridge.peekActivity() == null)
			return;
		// An already showing dialog is left alone, so repeated show calls do not stack.
		if (dialog != null && dialog.isShowing())
			return;
		if (dialog == null || dialog.getOwnerActivity() != PlatformBridge.peekActivity()) {
			View contentView = LayoutInflater.from(PlatformBridge.peekActivity()).inflate(R.layout.loading, null);
			dialog = new AlertDialog.Builder(PlatformBridge.peekActivity())
					.setView(contentView)
					.setCancelable(cancelable)
					.create();
			// The transparent window background leaves only the inflated loading layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The recorded owner is what the next call compares with the current activity to
			// decide whether to rebuild.
			dialog.setOwnerActivity(PlatformBridge.peekActivity());
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
