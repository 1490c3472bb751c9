/*
 * Static helpers for the SDK: an MD5 hex digest, a flat map of a JSON object, the package name and
 * version, and string values in the "m9sdk" shared preferences. They also cover the status bar
 * height, UTF-8 text files under external storage, and saving a drawn view as a PNG. Helpers that
 * catch exceptions return "", false or null on failure, some after logging through M9Log, so
 * callers must check the return value.
 */
package com.galmelix.hlsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.galmelix.hlsdk.comm.M9Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
	private static final String PREFERENCES_NAME = "m9sdk";

	public static String GetMd5(String str) {
		try {
			// Hashes the UTF-8 bytes and returns 32 lowercase hex characters. The & 0xff turns
			// each signed byte into 0..255 so %02x always writes two digits. For example, byte -1
			// becomes "ff" and byte 10 becomes "0a".
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			M9Log.e("md5 error:" + e.getMessage(), e);
			return "";
		}
	}

	/** The top-level fields of a JSON object (JSONObject.NULL kept), or null when str is not one. */
	public static Map<String, Object> GetMapForJsonString(String str) {
		try {
			JSONObject json = new JSONObject(str);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values are kept exactly as JSONObject returns them. Nested objects and arrays
				// stay JSONObject or JSONArray and are not turned into maps.
				map.put(key, json.get(key));
			}
			return map;
		} catch (Exception e) {
			// Any parse failure gives null rather than an empty map. This includes a string that
			// is not a JSON object.
			return null;
		}
	}

	public static String GetPackageName(Context context) {
		return context.getPackageName();
	}

	public static String GetPackageVer(Context context) {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when the manifest sets none. That case and any lookup
			// failure both give "".
			return ver == null ? "" : ver;
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetPreferences(Context context, String key) {
		// All keys share the private "m9sdk" file, and a missing key reads as "".
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void SetPreferences(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static int GetStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 when the platform has no such dimension, so the height falls back
		// to 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The text of a file under external storage, "" when there is none. */
	public static String GetFileStrFromExternal(String path) {
		// The path is relative to the external storage root. A missing file or a directory gives
		// "" without a log line.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		try {
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			M9Log.e("read " + path + " error:" + e.getMessage(), e);
			return "";
		}
	}

	public static boolean SavFileInExternalWithStr(String path, String str) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		try {
			// Parent folders are created first. The write replaces any existing file, and a
			// failure at any step returns false after logging.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), str.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			M9Log.e("write " + path + " error:" + e.getMessage(), e);
			return false;
		}
	}

	/** Draws the view into a PNG in the pictures folder; false when that fails. */
	public static boolean SaveAlbumWithView(Activity ac, View view, int width, int height, String filename) {
		try {
			// The bitmap takes the given size, not the view's own size, so any part of the view
			// outside width by height is cut off.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, filename))) {
				// PNG is lossless, so the quality of 100 is ignored. The result is compress's own
				// success flag, and an existing file with that name is overwritten.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			M9Log.e("save album error:" + e.getMessage(), e);
			return false;
		}
	}
}
