// Stand-in for the MSA OAID SDK (a device service that no registry here serves): it answers at once
// with an id of this device derived from its ANDROID_ID, or with no support when that is unset.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
	public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.isEmpty()) {
			listener.OnSupport(false, null);
			return 1;
		}
		final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
		listener.OnSupport(true, new IdSupplier() {
			@Override
			public String getOAID() {
				return oaid;
			}
		});
		return 0;
	}
}
