/*
 * Holds the app id and key the game passes to init.
 */
package com.galmelix.hlsdk.entity;

public class InitParams {
	public String app_id;
	public String app_key;
}
