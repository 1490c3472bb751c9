package com.galmelix.hlsdk.listener;

import com.galmelix.hlsdk.entity.LoginInfo;

/** The game's callbacks in the shorter form: no register or pay events. */
public interface SDKListener {
	/**
	 * Same signatures as the matching methods of SdkEventCall.
	 */
	void onInitSuccess();

	void onInitFailed(int type, int code, String msg);

	void onLoginSuccess(LoginInfo info);

	void onLogoutSuccess();

	void onExitSuccess();
}
