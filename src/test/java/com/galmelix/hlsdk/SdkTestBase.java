/*
 * Gives every SDK test the same setup: a Robolectric activity, fresh SDK state, and the local
 * SdkServer. The server is started once per JVM on the port from the SDK's config asset. Before
 * each test, the singletons' mInstance fields and the session statics are cleared so nothing from
 * an earlier test leaks in. The class also acts as the game's SdkEventCall, writing each callback
 * as a text line into events, and offers Init, Login and Run to wait for asynchronous work.
 */
package com.galmelix.hlsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.SdkEventCall;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.stubs.SdkServer;
import com.galmelix.hlsdk.ui.RequestUiDialogControl;
import com.galmelix.hlsdk.ui.RequestWaitLoginControl;
import com.galmelix.hlsdk.ui.WaitLoginChangeControl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once, resets the SDK's statics and records the game's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements SdkEventCall {
	/**
	 * Static, so the server and its record of requests last across tests. That is why tests
	 * compare request counts rather than absolute numbers.
	 */
	protected static SdkServer server;
	/**
	 * Starts empty for every test, because JUnit creates a new instance for each test method.
	 */
	protected final List<String> events = new ArrayList<>();
	protected Activity ac;
	protected M9SDK sdk;

	@Before
	public void setUpSdk() throws Exception {
		ac = Robolectric.buildActivity(Activity.class).setup().get();
		// Started only on the first test. Its port comes from the same config file the SDK reads
		// its URL from, so requests reach it.
		if (server == null) {
			Properties config = new Properties();
			try (InputStream in = ac.getAssets().open(SdkComm.CONFIG_FILE)) {
				config.load(in);
			}
			server = new SdkServer(new URL(config.getProperty("server_url")).getPort());
			server.Start();
		}
		// Nulling mInstance makes the next getInstance build a new object. If a field is renamed,
		// SetStatic throws NoSuchFieldException and every test fails in setup.
		for (Class<?> single : List.of(M9SDK.class, RequestUiDialogControl.class, WaitLoginChangeControl.class,
				RequestWaitLoginControl.class, M9FloatManger.class))
			SetStatic(single, "mInstance", null);
		sdk = M9SDK.getInstance();
		// Restored each time because the field is static and would otherwise keep a value set by
		// an earlier test.
		SetStatic(com.galmelix.hlsdk.ui.LoginUiControl.class, "UserAutoLogin", true);
		SdkComm.ReClearUserInfo();
		SdkComm.Current_Oaid = "";
		SdkComm.Appkey = "";
		// Cleared so that Init's wait condition starts false and only becomes true after this
		// test's init reply.
		SdkComm.Current_bm = null;
	}

	protected static void SetStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets private fields be written. Passing a null target works only for
		// static fields.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** init with the stand-in's app, waiting until its requests are answered. */
	protected void Init() {
		InitParams params = new InitParams();
		params.app_id = SdkServer.APP_ID;
		params.app_key = SdkServer.APP_KEY;
		sdk.init(ac, params, this);
		// Returns after the wait even if it timed out, so the caller's assertions are what report
		// a failure.
		Run(() -> SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null);
	}

	/** M9SDK.login as a game calls it, waiting for onLoginSuccess. */
	protected void Login() {
		sdk.login(ac);
		Run(() -> events.stream().anyMatch(e -> e.startsWith("login ")));
	}

	/** Lets worker threads and the main looper run until done holds, 10 s at most. */
	protected static void Run(BooleanSupplier done) {
		// Each round sleeps 25 ms to let worker threads progress, then advances the main looper by
		// 50 ms so posted and delayed UI callbacks run. 200 rounds give up to 10 s of looper time.
		// The condition is checked before each round, so one that is already true returns at once.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Records one request's answer. */
	protected static class Answer implements IRequesCall {
		public String type, msg;
		public Map<String, Object> values;

		public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) { Set("ok", msg, values); }

		public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) { Set("fail", msg, values); }

		public void OnUnKnowError(String error) { Set("unknown", error, null); }

		public void OnNetWorkErrCallback() { Set("net", null, null); }

		/**
		 * type is written last because Await treats a non-null type as done. This way msg and
		 * values are already assigned when the wait ends.
		 */
		private void Set(String type, String msg, Map<String, Object> values) {
			this.msg = msg;
			this.values = values;
			this.type = type;
		}

		public Answer Await() {
			Run(() -> type != null);
			return this;
		}
	}

	protected boolean Got(String event) {
		return events.contains(event);
	}

	public void onInitSuccess() { events.add("init"); }

	/**
	 * A failure line reads like "initFailed 1 -1 " followed by the message, which one test matches
	 * exactly.
	 */
	public void onInitFailed(int type, int code, String msg) { events.add("initFailed " + type + " " + code + " " + msg); }

	public void onLoginSuccess(LoginInfo info) { events.add("login " + info.mAccountId + " " + info.mToken); }

	public void onRegisterSuccess(LoginInfo info) { events.add("register " + info.mAccountId); }

	public void onLogoutSuccess() { events.add("logout"); }

	public void onExitSuccess() { events.add("exit"); }

	public void onPaySuccess(PayParams params) { events.add("paid " + params.mSdkOrderId); }
}
