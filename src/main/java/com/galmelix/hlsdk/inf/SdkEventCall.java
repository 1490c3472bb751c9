/*
 * ExampleActivity implements these and chains init, login and role report; unlike SDKListener,
 * this adds registration and pay.
 */
package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;

/** The game's callbacks for every SDK event. */
public interface SdkEventCall {
	void onInitSuccess();

	void onInitFailed(int type, int code, String msg);

	void onLoginSuccess(LoginInfo info);

	void onRegisterSuccess(LoginInfo info);

	void onLogoutSuccess();

	void onExitSuccess();

	void onPaySuccess(PayParams params);
}
