package com.galmelix.hlsdk.util;

import android.content.res.Resources;

/** Converts pixels into a unit: PixValue.dip.valueOf(px) gives dp. */
public class PixValue {
	public static final PixValue dip = new PixValue();

	public int valueOf(float px) {
		// Uses the system display density. For example, 301 px at density 2.0 is 150.5, which
		// rounds to 151.
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}
}
