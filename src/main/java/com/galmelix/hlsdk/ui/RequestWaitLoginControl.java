/*
 * Keeps at most one banner dialog: each ShowLoading first dismisses the previous one, then builds
 * a new one with the shared dialog factory.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.util.ResUtil;

/** The "welcome back" banner at the top of the screen; the game underneath stays usable. */
public class RequestWaitLoginControl {

	private static RequestWaitLoginControl mInstance;
	private Dialog mDialog;

	public static RequestWaitLoginControl getInstance() {
		if (mInstance == null)
			mInstance = new RequestWaitLoginControl();
		return mInstance;
	}

	public void ShowLoading(Activity ac, String userName, final WaitLoginCall call) {
		HideLoading();
		mDialog = RequestUiDialogControl.CreateDialog(ac, "m9_welcome_layout");

		Window window = mDialog.getWindow();
		window.setGravity(Gravity.TOP);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the banner to the windows behind it;
		// clearing FLAG_DIM_BEHIND leaves them undimmed.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		TextView user = (TextView) mDialog.findViewById(ResUtil.GetId(ac.getBaseContext(), "m9_welcome_user"));
		user.setText(userName);
		// Only the user name is clickable; a tap goes to the caller's OnclickUser.
		user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call.OnclickUser();
			}
		});
		mDialog.show();
	}

	public void HideLoading() {
		RequestUiDialogControl.Dismiss(mDialog);
		// Dropping the reference lets the next ShowLoading start fresh, even if the banner was
		// already closed.
		mDialog = null;
	}
}
