package com.galmelix.hlsdk.manger;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The accounts saved on this device, most recently used last, kept as a JSON array. */
public class UserManger {
	private static final String PREFERENCES_NAME = "m9users";
	private static final String KEY_USERS = "users";

	private static UserManger mInstance;
	private Context mContext;

	public static UserManger GetInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new UserManger();
		// The newest context is kept, so a stale one from an earlier activity is never read.
		mInstance.mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		return mInstance;
	}

	/**
	 * Needs the context set by GetInstance.
	 */
	private SharedPreferences Prefs() {
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public List<User> GetUsers() {
		List<User> users = new ArrayList<User>();
		try {
			// A missing key reads as an empty list. On bad JSON, the entries read before the error
			// are kept.
			JSONArray array = new JSONArray(Prefs().getString(KEY_USERS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				users.add(new User(obj.getString("name"), obj.optString("pwd")));
			}
		} catch (JSONException e) {
			M9Log.e("read users error:" + e.getMessage(), e);
		}
		return users;
	}

	/** Saves the account as the most recent one, replacing an earlier entry with the same name. */
	public void UpdateUser(String name, String pwd) {
		// A null or empty name is ignored.
		if (name == null || name.length() == 0)
			return;

		JSONArray array = new JSONArray();
		try {
			// The old entry is dropped and the account appended, so updating b in [a, b, c] gives
			// [a, c, b].
			for (User user : GetUsers()) {
				if (!name.equals(user.mUserName))
					array.put(new JSONObject().put("name", user.mUserName).put("pwd", user.mPassword));
			}
			// A null password is stored as "".
			array.put(new JSONObject().put("name", name).put("pwd", pwd == null ? "" : pwd));
		} catch (JSONException e) {
			M9Log.e("save user error:" + e.getMessage(), e);
			return;
		}
		// apply updates the in-memory prefs at once, so GetUsers sees the change straight away.
		Prefs().edit().putString(KEY_USERS, array.toString()).apply();
	}
}
