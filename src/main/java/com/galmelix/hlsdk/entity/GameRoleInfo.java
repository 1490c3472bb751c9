package com.galmelix.hlsdk.entity;

public class GameRoleInfo {
	/** 1: role created; other values are the game's own report types. */
	public int mDataType;
	public String mRoleId;
	public String mRoleName;
	public int mServerId;
	public int mRoleLevel;
	public int mVipLevel;

	public GameRoleInfo() {
	}

	/**
	 * A field-by-field copy, so a new field must be added here as well.
	 */
	public GameRoleInfo(GameRoleInfo info) {
		mDataType = info.mDataType;
		mRoleId = info.mRoleId;
		mRoleName = info.mRoleName;
		mServerId = info.mServerId;
		mRoleLevel = info.mRoleLevel;
		mVipLevel = info.mVipLevel;
	}
}
