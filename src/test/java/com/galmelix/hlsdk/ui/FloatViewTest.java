/*
 * Robolectric tests of the floating account icon and the account panel it opens. They drive the
 * SDK through Init, Login, showFloatView, logout, login and exit. They check the icon by counting
 * ImageView children of the activity's decor view, and read the panel's TextViews in the newest
 * dialog by resource name. Each test calls Init before Login.
 */
package com.galmelix.hlsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.SdkTestBase;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FloatViewTest extends SdkTestBase {

	/**
	 * Assumes the icon is an ImageView added directly to the decor view. Any other ImageView
	 * placed there would be counted too, so the size checks assume none is.
	 */
	private List<View> Icons() {
		ViewGroup decor = (ViewGroup) ac.getWindow().getDecorView();
		List<View> icons = new ArrayList<>();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof ImageView)
				icons.add(decor.getChildAt(i));
		return icons;
	}

	private String Text(Dialog panel, String id) {
		return ((TextView) panel.findViewById(ResUtil.GetId(ac, id))).getText().toString();
	}

	@Test
	public void iconShowsAfterLoginUntilLogout() {
		Init();
		// Set before Login so that the icon's top margin can be compared with 24 once the icon is
		// added.
		SdkComm.Current_TopBar = 24;
		Login();
		assertEquals(1, Icons().size());
		assertEquals(24, ((FrameLayout.LayoutParams) Icons().get(0).getLayoutParams()).topMargin);
		sdk.showFloatView(ac, false);
		assertEquals(0, Icons().size());
		// Showing twice must still leave one icon, so a repeated show may not add a second view.
		sdk.showFloatView(ac, true);
		sdk.showFloatView(ac, true);
		assertEquals(1, Icons().size());
		sdk.logout(ac);
		assertEquals(0, Icons().size());
		sdk.login(ac);
		int login = ResUtil.GetId(ac, "m9_loginview_login");
		// The click below needs the login button to exist, so Run is handed that as its condition
		// first.
		Run(() -> ShadowDialog.getLatestDialog().findViewById(login) != null);
		ShadowDialog.getLatestDialog().findViewById(login).performClick();
		// The icon must come back after this second login, so logout cannot leave it switched off.
		Run(() -> Icons().size() == 1);
		assertEquals(1, Icons().size());
		sdk.exit(ac);
		assertEquals(0, Icons().size());
	}

	@Test
	public void iconAndWelcomeNameOpenTheAccountPanel() {
		Init();
		Login();
		Dialog banner = ShadowDialog.getLatestDialog();
		banner.findViewById(ResUtil.GetId(ac, "m9_welcome_user")).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertEquals(SdkComm.Current_UserName, Text(panel, "m9_float_username"));
		panel.findViewById(ResUtil.GetId(ac, "m9_float_close")).performClick();
		assertFalse(panel.isShowing());

		// Set before the icon click because the panel read after it must show this mobile and the
		// real-name "yes" text.
		SdkComm.Current_Mobile = "13800002222";
		SdkComm.Current_AlreadyReal = true;
		Icons().get(0).performClick();
		panel = ShadowDialog.getLatestDialog();
		assertEquals("13800002222", Text(panel, "m9_float_mobile"));
		assertEquals(ResUtil.GetString(ac, "m9_float_real_yes"), Text(panel, "m9_float_real"));
		// The service number is checked against the value the test server's kf answer gives.
		assertEquals("800088888", Text(panel, "m9_float_kfqq"));
		assertNotNull(((ImageView) panel.findViewById(ResUtil.GetId(ac, "m9_float_kfimg"))).getDrawable());
	}
}
