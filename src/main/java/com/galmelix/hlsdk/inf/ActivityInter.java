/*
 * Screens such as BindPhoneView call these to show a message, switch screens by LoginUiAction, log
 * in, and report a finished login or registration.
 */
package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.ui.UiDeclare.LoginUiAction;

/** What the login window's screens ask of the window. */
public interface ActivityInter {
	void ShowMsg(String msg);

	void CallUiAction(LoginUiAction type);

	void ToLogin(String username, String password);

	void ToGetBaseUserInfo(String accountid);

	void FinshWindow();

	void LoginSuccess(LoginInfo info, boolean draw);

	void RegisterSuccess(LoginInfo info);

	void ShowWindow(boolean again);
}
