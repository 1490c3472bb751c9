package com.galmelix.hlsdk.inf;

import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;

/** What the SDK's windows report to M9SDK. */
public interface EventCall {
	void OnLoginSuccess(LoginInfo info);

	void OnReigsterSuccess(LoginInfo info);

	/**
	 * Called after the pay window has already been dismissed.
	 */
	void OnPayClose(PayParams params);

	void OnPaySuccess(PayParams params);
}
