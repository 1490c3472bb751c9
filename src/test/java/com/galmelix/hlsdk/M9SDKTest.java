/*
 * Drives M9SDK end to end against the local SdkServer started by SdkTestBase. It covers
 * initialisation and its activation request, the refusal of every call without an app key, and
 * role reports. It also covers session clearing on logout and exit, lifecycle forwarding to the
 * logging plugin, and account, password and payment requests sent straight through RequestAction.
 * Each request test waits on an Answer before reading the reply, and several reuse values from an
 * earlier reply, such as a guest's account id or the server's last SMS code.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.listener.SDKListener;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.stubs.LogAdPlugin;
import com.galmelix.hlsdk.stubs.SdkServer;
import com.galmelix.hlsdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class M9SDKTest extends SdkTestBase {
	private static boolean Logged(String event) {
		// True when any line logged under the plugin's tag starts with the event name. One
		// matching line is enough.
		return ShadowLog.getLogsForTag(LogAdPlugin.TAG).stream().anyMatch(l -> l.msg.startsWith(event));
	}

	@Test
	public void applicationInitHandsOnTheOaidAndCreatesThePlugins() {
		// Gives ApplicationInit a known ANDROID_ID before it fills Current_Oaid.
		Settings.Secure.putString(ac.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a7c2b3d4e6f");
		sdk.ApplicationInit(ac.getApplication());
		assertFalse(SdkComm.Current_Oaid.isEmpty());
		assertTrue(Logged("ApplicationInit"));
		Init();
		List<Map<String, String>> sent = server.Received("activate.do");
		// Only the latest activation is checked, because the static server keeps requests from
		// earlier tests.
		assertEquals(SdkComm.Current_Oaid, sent.get(sent.size() - 1).get("oaid"));
	}

	@Test
	public void initActivatesAndFetchesCustomerService() {
		// The count is taken before Init because the server's record spans all tests. This lets
		// the check below look for exactly one new activation.
		int activations = server.Received("activate.do").size();
		Init();
		assertEquals(List.of("init"), events);
		assertEquals(activations + 1, server.Received("activate.do").size());
		assertEquals("800088888", SdkComm.Current_CustomerQq);
		assertNotNull(SdkComm.Current_bm[0]);
	}

	@Test
	public void listenerFormGetsInitAndLogout() {
		List<String> got = new ArrayList<>();
		InitParams params = new InitParams();
		params.app_id = SdkServer.APP_ID;
		params.app_key = SdkServer.APP_KEY;
		// Uses an SDKListener instead of the base class callbacks. The expected list means logout
		// is reported even without a login, and nothing else reaches the listener.
		sdk.init(ac, params, new SDKListener() {
			public void onInitSuccess() { got.add("init"); }

			public void onInitFailed(int type, int code, String msg) { got.add("failed"); }

			public void onLoginSuccess(LoginInfo info) { got.add("login"); }

			public void onLogoutSuccess() { got.add("logout"); }

			public void onExitSuccess() { got.add("exit"); }
		});
		sdk.logout(ac);
		assertEquals(List.of("init", "logout"), got);
	}

	@Test
	public void withoutAppKeyInitFailsAndEveryCallIsRefused() {
		InitParams params = new InitParams();
		params.app_id = SdkServer.APP_ID;
		params.app_key = "";
		// Received("") is read before and after the calls to show that the refused calls send no
		// request at all.
		int requests = server.Received("").size();
		sdk.init(ac, params, this);
		String msg = ResUtil.GetString(ac, "m9_no_init_params_msg");
		// Exactly one failure event is expected, with type 1, code -1 and the same resource
		// message the toast shows.
		assertEquals(List.of("initFailed 1 -1 " + msg), events);
		assertEquals(msg, ShadowToast.getTextOfLatestToast());

		GameRoleInfo role = new GameRoleInfo();
		role.mRoleId = "r1";
		role.mRoleName = "勇者";
		for (Runnable call : List.<Runnable>of(() -> sdk.login(ac), () -> sdk.pay(ac, new PayParams(), role),
				() -> sdk.submitGameRoleInfo(ac, role), () -> sdk.logout(ac), () -> sdk.exit(ac))) {
			// The toast is reset first so that each call must show the not-initialised tip itself,
			// rather than leaving an earlier toast in place.
			ShadowToast.reset();
			call.run();
			assertEquals(ResUtil.GetString(ac, "m9_tip_no_init"), ShadowToast.getTextOfLatestToast());
		}
		// A condition that never holds makes Run use its full wait. This gives any late callback,
		// dialog or request the chance to appear before the checks.
		Run(() -> false);
		assertEquals(1, events.size());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(requests, server.Received("").size());
	}

	@Test
	public void roleCreatedWithoutNameIsSentBeforeTheNextReport() {
		Init();
		Login();
		int before = server.Received("updateRole.do").size();
		GameRoleInfo role = new GameRoleInfo();
		// The same object is reused for both calls: first type 1 with an empty name, then type 3
		// with a name.
		role.mDataType = 1;
		role.mRoleId = "r9";
		role.mRoleName = "";
		sdk.submitGameRoleInfo(ac, role);
		role.mDataType = 3;
		role.mRoleName = "战士";
		sdk.submitGameRoleInfo(ac, role);
		// Waits for exactly two new updateRole.do requests beyond the count taken before.
		Run(() -> server.Received("updateRole.do").size() == before + 2);
		List<Map<String, String>> sent = server.Received("updateRole.do").subList(before, before + 2);
		assertEquals("1", sent.get(0).get("data_type"));
		assertEquals("3", sent.get(1).get("data_type"));
		for (Map<String, String> report : sent) {
			// Both reports must carry the later name and the logged-in account id. So the type 1
			// report goes out with the name given in the second call.
			assertEquals("战士", report.get("role_name"));
			assertEquals(SdkComm.Current_AccoutId, report.get("account_id"));
		}
	}

	@Test
	public void logoutAndExitClearTheSession() {
		Init();
		Login();
		assertFalse(SdkComm.Current_AccoutId.isEmpty());
		sdk.logout(ac);
		assertEquals("", SdkComm.Current_AccoutId);
		assertEquals("", SdkComm.Current_Token);
		// Set by hand because logout has already cleared the session. This way the check below
		// sees a value that only exit clears.
		SdkComm.Current_UserName = "someone";
		sdk.exit(ac);
		assertEquals("", SdkComm.Current_UserName);
		assertTrue(events.containsAll(List.of("logout", "exit")));
	}

	@Test
	public void lifecycleReachesThePlugin() {
		// ApplicationInit runs first so the plugin exists to log each forwarded lifecycle event.
		sdk.ApplicationInit(ac.getApplication());
		sdk.onCreate(ac);
		sdk.onStart(ac);
		sdk.onRestart(ac);
		sdk.onResume(ac);
		sdk.onPause(ac);
		sdk.onStop(ac);
		sdk.onDestroy(ac);
		sdk.onSaveInstanceState(new Bundle());
		sdk.onActivityResult(ac, 1, 2, new Intent());
		sdk.onNewIntent(new Intent());
		for (String event : List.of("EventCreate", "EventStart", "EventRestart", "EventResume", "EventPause",
				"EventStop", "EventDestroy", "EventSaveInstanceState", "EventActivityResult", "EventNewIntent"))
			assertTrue(event, Logged(event));
	}

	/**
	 * Creates a guest account and returns the reply's fields. Later tests read account_id,
	 * account_name and pwd from it.
	 */
	private Map<String, Object> Guest() {
		Answer guest = new Answer();
		RequestAction.Request_GuestLogin(ac, guest);
		return guest.Await().values;
	}

	@Test
	public void realNameShowsInBaseInfo() {
		Init();
		String id = (String) Guest().get("account_id");
		Answer real = new Answer();
		RequestAction.Request_Real(ac, id, "张三", "11010119900307001X", real);
		assertEquals("ok", real.Await().type);
		Answer info = new Answer();
		RequestAction.Request_BaseUserInfo(ac, id, info);
		// info.Await has already finished, so true_name is read straight from the same reply.
		assertEquals(1, info.Await().values.get("is_real_id"));
		assertEquals("张三", info.values.get("true_name"));
	}

	@Test
	public void passwordResetByPhoneThenLogin() {
		Init();
		String name = (String) Guest().get("account_name");
		String phone = "13800001111";
		Answer sent = new Answer();
		RequestAction.Request_BindCode(ac, name, phone, sent);
		// Awaited so the server has issued the code before LastCode reads it. The same holds for
		// the reset code below.
		sent.Await();
		Answer bind = new Answer();
		RequestAction.Request_Bind(ac, name, phone, server.LastCode(phone), bind);
		assertEquals("ok", bind.Await().type);
		Answer code = new Answer();
		RequestAction.Request_ResetCode(ac, name, phone, code);
		code.Await();
		Answer reset = new Answer();
		RequestAction.Request_ResetPwdByPhone(ac, name, "newpass1", phone, server.LastCode(phone), reset);
		assertEquals("ok", reset.Await().type);
		Answer login = new Answer();
		RequestAction.Request_Login(ac, name, "newpass1", login);
		assertEquals("ok", login.Await().type);
	}

	@Test
	public void passwordChangeNeedsTheOldOne() {
		Init();
		Map<String, Object> guest = Guest();
		String name = (String) guest.get("account_name");
		Answer change = new Answer();
		// This overload is given the guest's current password and then a new one. The second call
		// passes a wrong old password and expects the server's failure message.
		RequestAction.Request_ResetPwdByPhone(ac, name, (String) guest.get("pwd"), "newpass2", change);
		assertEquals("ok", change.Await().type);
		Answer wrong = new Answer();
		RequestAction.Request_ResetPwdByPhone(ac, name, "wrongpwd", "newpass3", wrong);
		assertEquals("fail", wrong.Await().type);
		assertEquals("原密码错误", wrong.msg);
	}

	@Test
	public void newOrderIsUnpaid() {
		Init();
		PayParams pay = new PayParams();
		pay.mCpOrderId = "cp1";
		pay.mPayMoney = 6;
		Answer order = new Answer();
		// Guest() runs as an argument, so the order is placed under a fresh guest account.
		RequestAction.Request_Pay(ac, (String) Guest().get("account_id"), pay, new GameRoleInfo(), order);
		Answer check = new Answer();
		RequestAction.Request_CheckPay(ac, (String) order.Await().values.get("hl_bill_no"), check);
		// Status 0 is what the test expects for an order that no payment has reached.
		assertEquals(0, check.Await().values.get("status"));
	}
}
