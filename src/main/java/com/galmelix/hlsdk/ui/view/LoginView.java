/*
 * Validates the account and password typed on the login screen and passes them to the hosting
 * activity's ToLogin. It can also ask the activity to switch to the register or find-password
 * screen. RefreshUi fills both fields from the accounts saved by UserManger.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.List;

/** Account and password login, with links to registration and to finding the password. */
public class LoginView extends BaseView {

	private EditText mAccountEd;
	private EditText mPwdEd;

	public LoginView(Activity ac, ActivityInter inter) {
		super(ac, inter, ResUtil.GetLayoutId(ac.getBaseContext(),
				"m9_login_layout"));
		InitView();
	}

	private void InitView() {
		mAccountEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_loginview_account"));
		mPwdEd = (EditText) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_loginview_password"));

		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_login")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_register")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_findpwd")).setOnClickListener(this);
	}

	public void onClick(View v) {
		int uiId = v.getId();
		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_login")) {
			String name = mAccountEd.getText().toString();
			String pwd = mPwdEd.getText().toString();

			// Both fields need at least six characters, and the account is checked first. So
			// "user1" (5 characters) with any password shows only the account error, and ToLogin
			// is not called.
			if (name.length() < 6) {
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_user_number"));
				return;
			}

			if (pwd.length() < 6) {
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_password_number"));
				return;
			}

			// No request is made here; the login itself is left to the activity behind mInter.
			mInter.ToLogin(name, pwd);
		}
		else if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_register")) {
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Register_View);
		}
		else if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_loginview_findpwd")) {
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_FindPwd_View);
		}
	}

	/** Fills in the most recently saved account, or empties the fields when none is saved. */
	public void RefreshUi() {
		// The list is only read, not changed. Because isEmpty is called on it below, GetUsers must
		// return a list and never null.
		List<User> users = UserManger.GetInstance(mLoginAc.getBaseContext()).GetUsers();
		User last = users.isEmpty() ? null : users.get(users.size() - 1);

		// Both fields come from the same User, so the password saved for that account is filled
		// back in.
		mAccountEd.setText(last == null ? "" : last.mUserName);
		mPwdEd.setText(last == null ? "" : last.mPassword);
	}
}
