/*
 * Sends a code request or a bind request for SdkComm's current user name, using the phone and code
 * typed into two fields. onClick checks the close button first, then requires a phone of at least
 * 9 characters for either request, and a code only for the bind. Requests report through MsgCall;
 * only the bind's success is overridden, to record the phone and finish login with draw set to
 * false.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/** Binds a phone to the account just logged in; a successful bind finishes the login. */
public class BindPhoneView extends BaseView {

	private EditText mPhoneEd;
	private EditText mCodeEd;

	public BindPhoneView(Activity ac, ActivityInter inter) {
		super(ac, inter, ResUtil.GetLayoutId(ac.getBaseContext(),
				"m9_bindphone_layout"));
		InitView();
	}

	private void InitView() {
		mPhoneEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_bindphone_phone"));
		mCodeEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_bindphone_code"));

		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_codebtn")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_commit")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_close")).setOnClickListener(this);
	}

	public void onClick(View v) {
		int uiId = v.getId();
		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_close")) {
			// Close returns to the previous screen without sending anything, so it skips the phone
			// check below.
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
			return;
		}

		final String phone = mPhoneEd.getText().toString();
		// A length check only: "12345678" (8) is rejected, while any 9 characters pass, digits or
		// not.
		if (phone.length() < 9) {
			mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
			return;
		}

		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_codebtn")) {
			RequestAction.Request_BindCode(mLoginAc, SdkComm.Current_UserName, phone, new MsgCall());
		}
		else if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_bindphone_commit")) {
			String code = mCodeEd.getText().toString();
			if (code.length() == 0) {
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_code_nil"));
				return;
			}

			RequestAction.Request_Bind(mLoginAc, SdkComm.Current_UserName, phone, code, new MsgCall() {

				public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
					// Updating SdkComm before LoginSuccess means a float panel opened afterwards
					// shows the new phone.
					SdkComm.Current_Mobile = phone;
					mInter.LoginSuccess(new LoginInfo(SdkComm.Current_AccoutId, SdkComm.Current_Token), false);
				}
			});
		}
	}

	public void RefreshUi() {
		mPhoneEd.setText("");
		mCodeEd.setText("");
	}
}
