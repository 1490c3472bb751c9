/*
 * Resolves resources by name at run time through getIdentifier in the app's own package, so the
 * SDK needs no compiled R references. Every typed getter passes its resource type to
 * GetIdentifier.
 */
package com.galmelix.hlsdk.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

/** Resources looked up by name, so the SDK's resources work once merged into a game. */
public class ResUtil {

	private static int GetIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource of that name and type exists. The int getters pass the 0 on,
		// while GetString and GetColor then fail with Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int GetId(Context context, String name) {
		return GetIdentifier(context, name, "id");
	}

	public static int GetLayoutId(Context context, String name) {
		return GetIdentifier(context, name, "layout");
	}

	public static int GetStyleId(Context context, String name) {
		return GetIdentifier(context, name, "style");
	}

	public static int GetDrawableId(Context context, String name) {
		return GetIdentifier(context, name, "drawable");
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetIdentifier(context, name, "string"));
	}

	public static int GetColor(Context context, String name) {
		return context.getResources().getColor(GetIdentifier(context, name, "color"));
	}

	/** The box draws uncheckedName while unchecked and checkedName while checked. */
	public static void SetCheckBoxBackGround(Context context, CheckBox box, String uncheckedName, String checkedName) {
		StateListDrawable drawable = new StateListDrawable();
		// The checked state must be added first. A StateListDrawable uses the first entry that
		// matches, and the empty state set matches every state, so reversing the order would
		// always show the unchecked image.
		drawable.addState(new int[]{android.R.attr.state_checked},
				context.getResources().getDrawable(GetDrawableId(context, checkedName)));
		drawable.addState(new int[]{},
				context.getResources().getDrawable(GetDrawableId(context, uncheckedName)));
		// The default check mark is removed so that only the background shows the checked state.
		box.setButtonDrawable(null);
		box.setBackground(drawable);
	}
}
