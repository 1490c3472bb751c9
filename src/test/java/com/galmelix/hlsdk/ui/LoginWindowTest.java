/*
 * Robolectric tests of the login, registration, phone-binding, find-password and agreement
 * screens. They are driven through the real dialogs and checked against the requests the test
 * server records and the events list from SdkTestBase. The helpers find views by resource name in
 * the newest shown dialog that holds them, and they click only views that are shown. They also
 * step the main looper's fake clock, so timed notices can be checked at exact moments. Guests are
 * created directly through RequestAction, and names and phones from Uniq vary between runs, so
 * tests avoid clashing on taken names.
 */
package com.galmelix.hlsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelix.hlsdk.SdkTestBase;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LoginWindowTest extends SdkTestBase {
	/**
	 * Runs the main-looper tasks that fall due within ms of fake time. Idle(0) runs only those
	 * already due, such as posts from a click.
	 */
	private static void Idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Gives a request that should not have been made time to reach the server. */
	private static void Settle() throws InterruptedException {
		// A real sleep lets work outside the main looper finish. The idle then runs anything that
		// work posted back to the main thread.
		Thread.sleep(300);
		Idle(0);
	}

	private static String Uniq(String prefix) {
		// For a non-negative nanoTime, this appends a ten-digit number. For example, nanoTime
		// 5000123456789 gives 123456789 + 1000000000 = 1123456789, so Uniq("1") is the
		// eleven-digit 11123456789.
		return prefix + (1_000_000_000L + System.nanoTime() % 1_000_000_000L);
	}

	private String Str(String name) {
		return ResUtil.GetString(ac, name);
	}

	/** The view with this id in the newest dialog holding one. */
	private View V(String id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog backwards, so a screen on top wins over one below it
		// that holds the same id. Gives null when no dialog has the id.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).findViewById(ResUtil.GetId(ac, id));
			if (v != null)
				return v;
		}
		return null;
	}

	private boolean Shown(String id) {
		View v = V(id);
		// isShown also needs every parent to be visible, so a view inside a hidden layout counts
		// as not shown.
		return v != null && v.isShown();
	}

	private String Text(String id) {
		return ((TextView) V(id)).getText().toString();
	}

	private void Type(String id, String text) {
		((EditText) V(id)).setText(text);
	}

	private void Click(String id) {
		// Reset first so that a later Toasted cannot match a toast left over from an earlier step.
		ShadowToast.reset();
		// Fails with the id as its message when the view is missing or hidden, rather than
		// clicking something a user could not reach.
		assertTrue(id, Shown(id));
		V(id).performClick();
		Idle(0);
	}

	private void Toasted(String msg) {
		// The assert after Run reports the real latest toast text when the expected one never
		// appears.
		Run(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
	}

	private String LoggedIn() {
		// Builds the expected event from the SDK's current account id and token. Comparing it with
		// events therefore checks that the login callback received both.
		Run(() -> events.stream().anyMatch(e -> e.startsWith("login ")));
		return "login " + SdkComm.Current_AccoutId + " " + SdkComm.Current_Token;
	}

	private int Sent(String address) {
		return server.Received(address).size();
	}

	private Map<String, Object> Guest() {
		// Made directly through RequestAction, so the guest exists on the server without any login
		// dialog or SDK event.
		Answer guest = new Answer() {};
		RequestAction.Request_GuestLogin(ac, guest);
		return guest.Await().values;
	}

	/** With an account saved, sdk.login, then the auto-login notice's change-account button. */
	private void LoginScreen(String name, String pwd) {
		// With an account saved, sdk.login shows the auto-login notice instead of registering a
		// guest.
		UserManger.GetInstance(ac).UpdateUser(name, pwd);
		sdk.login(ac);
		Idle(0);
		// Clicked at once, before the notice's timed auto-login can run.
		Click("m9_waitlogin_change");
	}

	private void RegisterScreen() {
		Init();
		LoginScreen("player1", "secret1");
		Click("m9_loginview_register");
	}

	@Test
	public void firstLoginRegistersAGuestAndWelcomesIt() {
		Init();
		int guests = Sent("guest.do");
		sdk.login(ac);
		Dialog loading = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		// The loading dialog must show the wait text and must not be a LoginUiControl, so a first
		// login shows no login form.
		loading.getWindow().getDecorView().findViewsWithText(found, "请稍候", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(loading.isShowing() && !found.isEmpty() && !(loading instanceof LoginUiControl));
		String login = LoggedIn();
		assertFalse(loading.isShowing());
		assertEquals(guests + 1, Sent("guest.do"));
		String id = SdkComm.Current_AccoutId;
		// The register event comes before login and carries the same account id.
		assertEquals(List.of("init", "register " + id, login), events);
		List<User> users = UserManger.GetInstance(ac).GetUsers();
		User saved = users.get(users.size() - 1);
		assertEquals(SdkComm.Current_UserName, saved.mUserName);
		Answer check = new Answer() {};
		// Logging in with the stored name and password proves the saved password is the guest's
		// real one.
		RequestAction.Request_Login(ac, saved.mUserName, saved.mPassword, check);
		assertEquals("welcome shown", saved.mUserName, Text("m9_welcome_user"));
		assertTrue(Shown("m9_welcome_user"));
		// Still shown at 2900 ms and gone after 100 ms more, which pins the welcome's lifetime at
		// 3000 ms of looper time.
		Idle(2900);
		assertTrue(Shown("m9_welcome_user"));
		Idle(100);
		assertFalse(Shown("m9_welcome_user"));
		assertEquals(id, check.Await().values.get("account_id"));
		Run(() -> server.Received("accountBaseInfo.do").stream().anyMatch(r -> id.equals(r.get("account_id"))));
		assertTrue(server.Received("accountBaseInfo.do").stream().anyMatch(r -> id.equals(r.get("account_id"))));
		// The account also goes to a file under external storage, and exactly one PNG whose name
		// starts with sdkui goes to Pictures.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/m9sdk/game" + SdkComm.GameId).isFile());
		File[] pngs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith("sdkui") && name.endsWith(".png"));
		assertEquals(1, pngs.length);
		assertTrue(ShadowToast.showedToast(Str("m9_save_user_success")));
	}

	@Test
	public void savedAccountLogsInAfterTheNotice() {
		Init();
		Map<String, Object> guest = Guest();
		String name = (String) guest.get("account_name");
		UserManger.GetInstance(ac).UpdateUser(name, (String) guest.get("pwd"));
		sdk.login(ac);
		// Same 3000 ms boundary as the welcome. The notice and its change button stay through 2900
		// ms with no login form, then the notice goes and the login runs.
		Idle(2900);
		assertTrue(Shown("m9_waitlogin_change"));
		assertFalse(Shown("m9_loginview_account"));
		Idle(100);
		assertFalse(Shown("m9_waitlogin_change"));
		String login = LoggedIn();
		// The login must be for the saved guest's account id.
		assertTrue(login, login.startsWith("login " + guest.get("account_id") + " ") && Got(login));
		assertEquals(name, SdkComm.Current_UserName);
	}

	@Test
	public void changeAccountOpensTheLoginScreenWithoutLoggingIn() throws Exception {
		Init();
		int logins = Sent("login.do");
		LoginScreen("player1", "secret1");
		assertFalse(Shown("m9_waitlogin_change"));
		assertTrue(Shown("m9_loginview_account"));
		// Five seconds of looper time plus Settle cover any delayed auto-login. No new login.do
		// and no event besides init show that changing account stopped it.
		Idle(5000);
		Settle();
		assertEquals(logins, Sent("login.do"));
		assertEquals(List.of("init"), events);
	}

	@Test
	public void loginScreenChecksInputAndTheServersAnswer() throws Exception {
		Init();
		Map<String, Object> guest = Guest();
		String name = (String) guest.get("account_name"), pwd = (String) guest.get("pwd");
		// player1 is saved before the guest, so the prefilled form must show the last saved
		// account, not just the only one.
		UserManger.GetInstance(ac).UpdateUser("player1", "secret1");
		LoginScreen(name, pwd);
		assertEquals(name, Text("m9_loginview_account"));
		assertEquals(pwd, Text("m9_loginview_password"));
		int logins = Sent("login.do");
		// A five-character name fails a check on the client. A toast appears, and no login.do is
		// sent, as the count after Settle confirms.
		Type("m9_loginview_account", "abcde");
		Click("m9_loginview_login");
		Toasted(Str("m9_error_user_number"));
		Type("m9_loginview_account", name);
		Type("m9_loginview_password", "abcde");
		Click("m9_loginview_login");
		Toasted(Str("m9_error_password_number"));
		Settle();
		assertEquals(logins, Sent("login.do"));
		// A password of valid length that is wrong reaches the server. Its error text comes back
		// as a toast while the form stays open.
		Type("m9_loginview_password", "wrong99");
		Click("m9_loginview_login");
		Toasted("账号或密码错误");
		assertTrue(Shown("m9_loginview_account"));
		Type("m9_loginview_password", pwd);
		Click("m9_loginview_login");
		// Only one login event, so the rejected attempt produced none.
		assertEquals(List.of("init", "register " + guest.get("account_id"), LoggedIn()), events);
		assertFalse(Shown("m9_loginview_account"));
	}

	@Test
	public void phoneRegistrationNeedsTheSmsCode() {
		RegisterScreen();
		assertTrue(Shown("m9_register_phone_layout"));
		// Eight digits are refused before any code request is made.
		Type("m9_register_phone_phone", "12345678");
		Click("m9_register_codebtn");
		Toasted(Str("m9_error_phone_numer"));
		String phone = Uniq("1");
		Type("m9_register_phone_phone", phone);
		Click("m9_register_codebtn");
		Toasted("验证码已发送");
		Idle(0);
		// After the code is sent, the button shows a two-digit seconds countdown such as 59s and
		// is disabled.
		assertTrue(Text("m9_register_codebtn").matches("\\d\\ds"));
		assertFalse(V("m9_register_codebtn").isEnabled());
		String code = server.LastCode(phone);
		assertNotNull(code);
		Type("m9_register_pnone_pwd", "secret1");
		// A code with an extra leading x is refused by the server. The exact code then registers
		// and logs in.
		Type("m9_register_code", "x" + code);
		Click("m9_regsiter_phone_commit");
		Toasted("验证码错误");
		Type("m9_register_code", code);
		Click("m9_regsiter_phone_commit");
		String login = LoggedIn();
		assertEquals(List.of("init", "register " + SdkComm.Current_AccoutId, login), events);
		// A phone registration uses the number as both the user name and the mobile.
		assertEquals(phone, SdkComm.Current_Mobile);
		assertEquals(phone, SdkComm.Current_UserName);
	}

	@Test
	public void plainRegistrationOpensBindScreenAndRefusesATakenName() {
		RegisterScreen();
		// The two tab buttons swap which of the two layouts is shown.
		Click("m9_registerview_tonormal");
		assertTrue(Shown("m9_register_normal_layout") && !Shown("m9_register_phone_layout"));
		Click("m9_registerview_tophone");
		assertTrue(!Shown("m9_register_normal_layout") && Shown("m9_register_phone_layout"));
		Click("m9_registerview_tonormal");
		String name = Uniq("u");
		Type("m9_register_normaluser", name);
		Type("m9_register_normal_pwd", "secret1");
		Click("m9_register_normal_commit");
		// A plain account opens the bind-phone screen. It is registered but not yet logged in, so
		// events end at register.
		Run(() -> Shown("m9_bindphone_phone"));
		assertTrue(Shown("m9_bindphone_phone"));
		assertEquals(List.of("init", "register " + SdkComm.Current_AccoutId), events);
		Click("m9_bindphone_close");
		// Closing the bind screen returns to the registration form with the name cleared.
		assertEquals("", Text("m9_register_normaluser"));
		Type("m9_register_normaluser", name);
		Type("m9_register_normal_pwd", "secret2");
		// The same name is refused again, even with another password.
		Click("m9_register_normal_commit");
		Toasted("用户名已存在");
	}

	@Test
	public void bindScreenBindsThePhoneAndFinishesTheLogin() {
		RegisterScreen();
		Click("m9_registerview_tonormal");
		Type("m9_register_normaluser", Uniq("u"));
		Type("m9_register_normal_pwd", "secret1");
		Click("m9_register_normal_commit");
		Run(() -> Shown("m9_bindphone_phone"));
		String phone = Uniq("1");
		Type("m9_bindphone_phone", phone);
		Click("m9_bindphone_codebtn");
		Toasted("验证码已发送");
		// The code the server recorded for this phone completes the binding and then the login.
		Type("m9_bindphone_code", server.LastCode(phone));
		Click("m9_bindphone_commit");
		String login = LoggedIn();
		assertEquals(List.of("init", "register " + SdkComm.Current_AccoutId, login), events);
		assertEquals(phone, SdkComm.Current_Mobile);
		assertFalse(Shown("m9_bindphone_phone"));
	}

	@Test
	public void findPasswordSetsANewOneByPhone() throws Exception {
		Init();
		Map<String, Object> guest = Guest();
		String name = (String) guest.get("account_name"), phone = Uniq("1");
		// The guest first gets a phone through the bind requests, because finding a password needs
		// an account with a mobile.
		RequestAction.Request_BindCode(ac, name, phone, new Answer() {});
		// The code request answers asynchronously, so the test waits until the code is recorded
		// before using it.
		Run(() -> server.LastCode(phone) != null);
		Answer bind = new Answer() {};
		RequestAction.Request_Bind(ac, name, phone, server.LastCode(phone), bind);
		assertEquals("ok", bind.Await().type);
		LoginScreen(name, (String) guest.get("pwd"));
		Click("m9_loginview_findpwd");
		Type("m9_findpwd_phone", "12345678");
		Click("m9_findpwd_codebtn");
		Toasted(Str("m9_error_phone_numer"));
		Type("m9_findpwd_phone", phone);
		Click("m9_findpwd_codebtn");
		Toasted("验证码已发送");
		int changes = Sent("modifyAccount.do");
		Type("m9_findpwd_code", server.LastCode(phone));
		// A five-character new password is refused before any modifyAccount.do is sent.
		Type("m9_findpwd_pwd", "short");
		Click("m9_findpwd_commit");
		Toasted(Str("m9_error_password_number"));
		Settle();
		assertEquals(changes, Sent("modifyAccount.do"));
		Type("m9_findpwd_pwd", "newpass9");
		Click("m9_findpwd_commit");
		Toasted("修改成功");
		// After success the login screen is back, and the new password logs the guest in.
		assertTrue(Shown("m9_loginview_account"));
		Type("m9_loginview_password", "newpass9");
		Click("m9_loginview_login");
		assertTrue(LoggedIn().startsWith("login " + guest.get("account_id") + " "));
	}

	@Test
	public void agreementsReturnToRegistrationWithFieldsKeptThenBackToLogin() {
		RegisterScreen();
		Type("m9_register_phone_phone", "13912345678");
		Type("m9_register_normaluser", "keepme1");
		// Each agreement opens a page titled from resources. Back returns to registration with the
		// fields typed on both tabs kept.
		Click("m9_agreement_descment");
		assertEquals(Str("m9_userpr_title"), Text("m9_protocal_title"));
		Click("m9_protocal_back");
		Click("m9_secret_desc");
		assertEquals(Str("m9_secret_title"), Text("m9_protocal_title"));
		Click("m9_protocal_back");
		assertEquals("13912345678", Text("m9_register_phone_phone"));
		assertEquals("keepme1", Text("m9_register_normaluser"));
		// Closing registration leads back to the login screen.
		Click("m9_registerview_close");
		assertTrue(Shown("m9_loginview_account"));
	}

	@Test
	public void backOnTheFirstScreenKeepsItAndLaterBacksStillWork() {
		RegisterScreen();
		// Closing registration returns to the login screen, the first one. Change_Last_View sent
		// from there must leave it showing, and later opens and closes must still work.
		Click("m9_registerview_close");
		((LoginUiControl) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginUiControl).findFirst().get())
				.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
		Idle(0);
		assertTrue(Shown("m9_loginview_account"));
		Click("m9_loginview_register");
		Click("m9_registerview_close");
		assertTrue(Shown("m9_loginview_account"));
	}

	@Test
	public void savingAnAccountAgainMovesItLast() {
		// Needs no Init, because only UserManger is used. Saving alpha1 again replaces its
		// password with p3 and moves it after beta22.
		UserManger users = UserManger.GetInstance(ac);
		users.UpdateUser("alpha1", "p1");
		users.UpdateUser("beta22", "p2");
		users.UpdateUser("alpha1", "p3");
		List<User> saved = users.GetUsers();
		assertEquals(List.of("beta22", "alpha1"), saved.stream().map(u -> u.mUserName).collect(Collectors.toList()));
		assertEquals("p3", saved.get(1).mPassword);
	}
}
