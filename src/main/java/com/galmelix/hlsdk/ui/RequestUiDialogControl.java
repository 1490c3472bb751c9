package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;

import com.galmelix.hlsdk.util.ResUtil;

/** The loading dialog shown while a request is in flight; also builds the other small dialogs. */
public class RequestUiDialogControl {

	private static RequestUiDialogControl mInstance;
	private Dialog mDialog;

	public static RequestUiDialogControl getInstance() {
		if (mInstance == null)
			mInstance = new RequestUiDialogControl();
		return mInstance;
	}

	public void ShowLoading(Activity ac) {
		// The same activity keeps its showing dialog; a different activity gets a new one.
		if (mDialog != null && mDialog.isShowing() && mDialog.getOwnerActivity() == ac)
			return;

		HideLoading();
		mDialog = CreateDialog(ac, "m9_loading_layout");
		mDialog.show();
	}

	public void HideLoading() {
		Dismiss(mDialog);
		mDialog = null;
	}

	/** A non-cancelable M9Dialog owned by ac, holding the named layout; not shown yet. */
	static Dialog CreateDialog(Activity ac, String layoutName) {
		Dialog dialog = new Dialog(ac, ResUtil.GetStyleId(ac.getBaseContext(), "M9Dialog"));
		// The owner is what ShowLoading compares against.
		dialog.setOwnerActivity(ac);
		dialog.setContentView(ResUtil.GetLayoutId(ac.getBaseContext(), layoutName));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Handles a null dialog and one that is no longer showing.
	 */
	static void Dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
