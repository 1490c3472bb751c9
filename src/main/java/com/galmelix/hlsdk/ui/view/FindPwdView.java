/*
 * Drives the phone-based password reset screen. It binds three inputs and three buttons from
 * resources looked up by name, then routes every click through onClick. Close returns to the
 * previous login view. The code button asks the server to text a code to the phone. Commit sends
 * the phone, new password and code; on success it shows the server's message and returns to the
 * previous view. RefreshUi empties all fields so a reopened screen starts blank.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/** Sets a new password for the account bound to a phone, checked with an SMS code. */
public class FindPwdView extends BaseView {

	private EditText mPhoneEd;
	private EditText mCodeEd;
	private EditText mPwdEd;

	public FindPwdView(Activity ac, ActivityInter inter) {
		super(ac, inter, ResUtil.GetLayoutId(ac.getBaseContext(),
				"m9_findpwd_layout"));
		InitView();
	}

	private void InitView() {
		mPhoneEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_findpwd_phone"));
		mCodeEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_findpwd_code"));
		mPwdEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_findpwd_pwd"));

		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_codebtn")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_commit")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_close")).setOnClickListener(this);
	}

	public void onClick(View v) {
		int uiId = v.getId();
		// Close is handled before the phone check, so the screen can be left while the phone field
		// is empty.
		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_close")) {
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
			return;
		}

		// Both the get-code and the commit button need the phone number first.
		String phone = mPhoneEd.getText().toString();
		// Anything shorter than nine characters is rejected before a request is made. For example,
		// "12345678" (8 characters) shows the phone error, and neither button's request is sent.
		if (phone.length() < 9) {
			mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
			return;
		}

		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_codebtn")) {
			RequestAction.Request_FindGetCode(mLoginAc, phone, new MsgCall());
		}
		else if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_findpwd_commit")) {
			String pwd = mPwdEd.getText().toString();
			String code = mCodeEd.getText().toString();

			// The checks run in this order, so a five-character password is reported even when the
			// code is also empty.
			if (pwd.length() < 6) {
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_password_number"));
				return;
			}

			if (code.length() == 0) {
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_code_nil"));
				return;
			}

			// Only the success callback is overridden here, so other outcomes go to MsgCall's own
			// handling. The callback's int code parameter is the reply's code and hides the local
			// code string.
			RequestAction.Request_FindPwdByPhone(mLoginAc, phone, pwd, code, new MsgCall() {

				public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
					mInter.ShowMsg(msg);
					mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
				}
			});
		}
	}

	public void RefreshUi() {
		mPhoneEd.setText("");
		mCodeEd.setText("");
		mPwdEd.setText("");
	}
}
