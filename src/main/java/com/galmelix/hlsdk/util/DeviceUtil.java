/*
 * Reads device identifiers and build fields from the platform. Each null is turned into "" by
 * NotNull, so callers can put the values into requests without checking them first.
 */
package com.galmelix.hlsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device fields sent with every request; "" when one is unavailable. */
public class DeviceUtil {

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example a SecurityException when the app lacks
			// phone-state permission, so any exception yields "".
			return NotNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint("HardwareIds")
	public static String GetAndroidId(Context context) {
		return NotNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String GetFacNo(Context context) {
		return NotNull(Build.MANUFACTURER);
	}

	public static String GetDeviceInfo(Context context) {
		return NotNull(Build.MODEL);
	}

	public static String GetDeviceVer(Context context) {
		return NotNull(Build.VERSION.RELEASE);
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetMacAddress(Context context) {
		try {
			// The application context is used for WIFI_SERVICE. A missing wifi manager or missing
			// connection info also ends in the catch and returns "".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return NotNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	private static String NotNull(String value) {
		return value == null ? "" : value;
	}
}
