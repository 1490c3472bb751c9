/*
 * Thin wrappers that send debug, info and error messages to Android's log under one tag.
 */
package com.galmelix.hlsdk.comm;

import android.util.Log;

public class M9Log {
	private static final String TAG = "M9SDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}
}
