package com.galmelix.hlsdk.comm;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK-wide values: the game's parameters, the settings read from assets/m9sdk.properties and the
 * current session.
 */
public class SdkComm {
	public static final String CONFIG_FILE = "m9sdk.properties";

	public static String Appid = "";
	public static String Appkey = "";
	public static int GameId;
	public static int PlatformId;
	public static int ChannelId;
	/** Base address of the SDK web server; every request address is this plus its path. */
	public static String ServerUrl = "https://sdk.example";

	public static String Current_Oaid = "";

	public static String Current_UserName = "";
	public static String Current_PassWord = "";
	public static String Current_AccoutId = "";
	public static String Current_Token = "";
	public static String Current_Mobile = "";
	public static int Current_BindStatus = 0;
	public static String Current_IdCard = "";
	public static String Current_PeopleName = "";
	public static boolean Current_AlreadyReal = false;

	public static String Current_CustomerQq = "";
	public static String Current_CustomerUrl = "";
	/**
	 * Only the first bitmap is read, as the float panel's customer image, and it may be null.
	 */
	public static Bitmap[] Current_bm;

	/**
	 * Top margin, in pixels, of the float icon.
	 */
	public static int Current_TopBar = 0;
	public static int Current_BottomBar = 0;

	/** False when the app id or key is empty or the config can't be read. */
	public static boolean InitBaseParamss(Activity ac, String appId, String appKey) {
		if (appId == null || appId.equals("") || appKey == null || appKey.equals(""))
			return false;
		Properties config = new Properties();
		try (InputStream in = ac.getAssets().open(CONFIG_FILE)) {
			config.load(in);
			// A missing key makes getProperty return null and trim throw; this and a bad number
			// both end in a false return.
			GameId = Integer.parseInt(config.getProperty("game_id").trim());
			PlatformId = Integer.parseInt(config.getProperty("platform_id").trim());
			ChannelId = Integer.parseInt(config.getProperty("channel_id").trim());
			// server_url is optional, and without it the current value stays.
			ServerUrl = config.getProperty("server_url", ServerUrl).trim();
		} catch (Exception e) {
			M9Log.e("read " + CONFIG_FILE + " error:" + e.getMessage(), e);
			return false;
		}
		// The id and key are stored only after the whole config is read.
		Appid = appId;
		Appkey = appKey;
		return true;
	}

	/**
	 * Clears only the login fields; Oaid, customer contacts and bar sizes stay.
	 */
	public static void ReClearUserInfo() {
		Current_UserName = "";
		Current_PassWord = "";
		Current_AccoutId = "";
		Current_Token = "";
		Current_Mobile = "";
		Current_BindStatus = 0;
		Current_IdCard = "";
		Current_PeopleName = "";
		Current_AlreadyReal = false;
	}
}
