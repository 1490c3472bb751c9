/*
 * Taps on the welcome banner's user name and on the auto-login notice's switch button.
 */
package com.galmelix.hlsdk.inf;

public interface WaitLoginCall {
	void OnclickUser();

	void OnclickChange();
}
