/*
 * A saved account's name and password, as UserManger stores them.
 */
package com.galmelix.hlsdk.entity;

public class User {
	public String mUserName;
	public String mPassword;

	public User(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}
}
