/*
 * Tests of the pay dialog. Ordered logs in, opens a pay through sdk.pay, picks the wx pay type,
 * commits, and waits until the SDK fills in the order id. The tests then check the payRequest.do
 * fields the test server recorded, the order page loaded in the WebView, and reuse of the open
 * dialog for a second pay. They also check that closing the window sends a status check only after
 * StartPaySuccessEvent, and reports the order paid only once the server marks it. window holds the
 * PayUiControl dialog that Show last waited for, and Find reads views only from it.
 */
package com.galmelix.hlsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmelix.hlsdk.SdkTestBase;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.stubs.LogAdPlugin;
import com.galmelix.hlsdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class PayWindowTest extends SdkTestBase {
	private Dialog window;

	private PayParams Pay(String goods, double money) {
		PayParams params = new PayParams();
		// The order id is made from the money, so 6.0 gives cp6.0.
		params.mCpOrderId = "cp" + money;
		params.mGoodsName = goods;
		params.mPayMoney = money;
		return Show(params);
	}

	private PayParams Show(PayParams params) {
		sdk.pay(ac, params, new GameRoleInfo());
		Run(() -> ShadowDialog.getLatestDialog() instanceof PayUiControl);
		window = ShadowDialog.getLatestDialog();
		return params;
	}

	private View Find(String id) {
		return window.findViewById(ResUtil.GetId(ac, id));
	}

	private PayParams Ordered() {
		sdk.ApplicationInit(ac.getApplication());
		Init();
		Login();
		PayParams params = Pay("60 钻石", 6);
		Find("m9_pay_type_wx").performClick();
		Find("m9_pay_commit").performClick();
		// mSdkOrderId is filled on this same params object once the order is placed, which is what
		// Run is handed as its condition.
		Run(() -> params.mSdkOrderId != null);
		return params;
	}

	@Test
	public void payCreatesTheOrderAndOpensItsPage() {
		PayParams params = Ordered();
		assertEquals("60 钻石", ((TextView) Find("m9_pay_goods")).getText().toString());
		assertTrue(((TextView) Find("m9_pay_money")).getText().toString().startsWith("6.00"));
		Map<String, String> sent = server.Received("payRequest.do").get(server.Received("payRequest.do").size() - 1);
		assertEquals(SdkComm.Current_AccoutId, sent.get("account_id"));
		assertEquals("6.00", sent.get("pay_money"));
		// The wx button sends pay_type 2, and the money is sent with two decimals.
		assertEquals("2", sent.get("pay_type"));
		WebView web = (WebView) Find("m9_pay_webview");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pay.html?hl_bill_no=" + params.mSdkOrderId));

		Dialog first = window;
		// A second pay while the window is open must reuse the same dialog with the new goods and
		// money. Committing a zero amount ends in the 金额错误 toast.
		Pay("首充礼包", 0);
		assertSame(first, window);
		assertEquals("首充礼包", ((TextView) Find("m9_pay_goods")).getText().toString());
		assertTrue(((TextView) Find("m9_pay_money")).getText().toString().startsWith("0.00"));
		Find("m9_pay_commit").performClick();
		Run(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commaLocaleStillSendsTheAmountWithADot() {
		Locale locale = Locale.getDefault();
		// The German locale formats 6 as 6,00. The sent amount must still be 6.00, so its
		// formatting cannot follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Ordered();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("6.00", server.Received("payRequest.do").get(server.Received("payRequest.do").size() - 1).get("pay_money"));
	}

	@Test
	public void closeReportsThePayAndChecksOnlyWhenAsked() {
		PayParams params = Ordered();
		int checks = server.Received("checkOrderStatus.do").size();
		// Closing logs EventPay with the order id to the plugin, but sends no status check before
		// StartPaySuccessEvent.
		Find("m9_pay_close").performClick();
		assertFalse(window.isShowing());
		assertTrue(ShadowLog.getLogsForTag(LogAdPlugin.TAG).stream().anyMatch(l -> l.msg.equals("EventPay " + params.mSdkOrderId)));
		// Run with a condition that never holds is used to give pending requests time before the
		// count is compared.
		Run(() -> false);
		assertEquals(checks, server.Received("checkOrderStatus.do").size());

		sdk.StartPaySuccessEvent();
		Show(params);
		Find("m9_pay_close").performClick();
		Run(() -> server.Received("checkOrderStatus.do").size() > checks);
		Run(() -> false);
		// The order is still unpaid here, so the check produces no paid event.
		assertFalse(events.contains("paid " + params.mSdkOrderId));

		server.MarkPaid(params.mSdkOrderId);
		Show(params);
		Find("m9_pay_close").performClick();
		Run(() -> events.contains("paid " + params.mSdkOrderId));
		// Exactly one paid event, so the earlier closes produced none.
		assertEquals(1, events.stream().filter(e -> e.startsWith("paid")).count());
	}

	@Test
	public void paidOrderPageLeadsToPaySuccess() throws Exception {
		PayParams params = Ordered();
		server.MarkPaid(params.mSdkOrderId);
		WebView web = (WebView) Find("m9_pay_webview");
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read. Passing that URL to
		// onPageStarted is what must report the pay as done.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		assertTrue(events.contains("paid " + params.mSdkOrderId));
	}
}
