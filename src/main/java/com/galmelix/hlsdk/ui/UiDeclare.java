package com.galmelix.hlsdk.ui;

public class UiDeclare {
	/** The login window's screens; the ordinal travels as a Message's what. */
	public enum LoginUiAction {
		Change_Login_View,
		Change_Register_View,
		Change_FindPwd_View,
		Change_UserPr_View,
		Change_Secret_View,
		Change_BindPhone_View,
		/**
		 * Add new screens at the end so the existing ordinals keep their values.
		 */
		Change_Last_View
	}
}
