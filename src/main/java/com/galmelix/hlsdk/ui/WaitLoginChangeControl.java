/*
 * Shows one notice dialog at a time, replacing any earlier one, and passes a tap on its switch
 * button to the caller's OnclickChange.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.util.ResUtil;

/** The auto-login notice, with a button to switch to another account instead. */
public class WaitLoginChangeControl {

	private static WaitLoginChangeControl mInstance;
	private Dialog mDialog;

	public static WaitLoginChangeControl getInstance() {
		if (mInstance == null)
			mInstance = new WaitLoginChangeControl();
		return mInstance;
	}

	public void ShowLoading(Activity ac, final WaitLoginCall call) {
		HideLoading();
		// The shared factory makes it non-cancelable, so back presses leave it open until
		// HideLoading runs.
		mDialog = RequestUiDialogControl.CreateDialog(ac, "m9_wait_login_layout");
		mDialog.findViewById(ResUtil.GetId(ac.getBaseContext(), "m9_waitlogin_change"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						call.OnclickChange();
					}
				});
		mDialog.show();
	}

	public void HideLoading() {
		RequestUiDialogControl.Dismiss(mDialog);
		mDialog = null;
	}
}
