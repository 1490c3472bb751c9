package com.galmelix.hlsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.galmelix.hlsdk.stubs.SdkServer;
import com.galmelix.hlsdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;

/**
 * Starts the server stand-in at the config's address, launches the example game, lets the SDK's
 * first login finish, presses pay (then closes the pay window), logout and exit, and prints the
 * callbacks the game got. Run: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		Properties config = new Properties();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("m9sdk.properties")) {
			config.load(in);
		}
		// Only the port of server_url is used, so the SDK's requests to that address reach
		// SdkServer.
		SdkServer server = new SdkServer(new URL(config.getProperty("server_url")).getPort());
		server.Start();
		// The server is stopped in finally, even when a step throws.
		try {
			ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			Run(() -> game.mEvents.stream().anyMatch(e -> e.startsWith("onLoginSuccess")));
			game.mPay.performClick();
			// The latest dialog may be the loading dialog, so this waits until the shown one has
			// the pay close button.
			Run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(ResUtil.GetId(game, "m9_pay_close")) != null);
			Dialog pay = ShadowDialog.getLatestDialog();
			pay.findViewById(ResUtil.GetId(game, "m9_pay_close")).performClick();
			// The condition holds at once, so only the closing 4 s of idling runs, letting posted
			// close work finish.
			Run(() -> true);
			game.mLogout.performClick();
			game.mExit.performClick();
			System.out.println("Callbacks the game got:");
			game.mEvents.forEach(e -> System.out.println("  " + e));
		} finally {
			server.Stop();
		}
	}

	/** Lets worker threads and the main looper run until done() holds, 20 s at most. */
	private static void Run(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps 50 ms of real time and moves the looper 100 ms; 200 passes give 10 s
		// real and 20 s looper time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// This runs even when done() already held, so callbacks posted just after it still arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}
}
