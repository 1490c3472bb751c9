/*
 * Account id and token the game receives after login or registration.
 */
package com.galmelix.hlsdk.entity;

public class LoginInfo {
	public String mAccountId;
	public String mToken;

	public LoginInfo(String accountId, String token) {
		mAccountId = accountId;
		mToken = token;
	}
}
