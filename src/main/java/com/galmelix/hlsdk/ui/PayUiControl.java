/*
 * A pay dialog that shows the goods and price, sends the order with the chosen pay type, and then
 * loads the server's pay page in an embedded WebView. The constructor only stores its arguments;
 * views are looked up in onCreate, which Dialog runs on the first show(), so ShowWindow calls
 * show() before it touches any view field. Success is detected when the WebView starts loading the
 * server's paySuccess.html, and closing reports OnPayClose; both go to the EventCall given at
 * construction.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

public class PayUiControl extends Dialog implements View.OnClickListener
{
	private Activity mAc;
	private PayParams mParams;
	private GameRoleInfo mRole;
	private EventCall mCall;

	private TextView mGoodsName;
	private TextView mMoney;
	private RadioGroup mPayTypeGroup;
	private View mPayForm;
	private WebView mWebView;

	public PayUiControl(Activity ac, int themeid, PayParams params, GameRoleInfo role, EventCall call)
	{
		super(ac, themeid);
		mAc = ac;
		mParams = params;
		mRole = role;
		mCall = call;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_pay_layout"));

		mGoodsName = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_goods"));
		mMoney = (TextView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_money"));
		mPayTypeGroup = (RadioGroup) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_type"));
		mPayForm = findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_form"));
		mWebView = (WebView) findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_webview"));

		findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_commit")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_pay_close")).setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// A prefix match on SdkComm.ServerUrl, so a query string after paySuccess.html
				// still counts; it fires on each such page start.
				if (url != null && url.startsWith(SdkComm.ServerUrl + "/paySuccess.html"))
				{
					mCall.OnPaySuccess(mParams);
				}
			}

		});

		// Back presses and outside taps can't dismiss the dialog, leaving the close button, which
		// reports OnPayClose.
		setCancelable(false);
	}

	public void ShowWindow(boolean again, PayParams params, GameRoleInfo role)
	{
		mParams = params;
		mRole = role;

		show();

		mGoodsName.setText(mParams.mGoodsName);
		mMoney.setText(String.format("%.2f", mParams.mPayMoney) + " "
				+ ResUtil.GetString(mAc, "m9_pay_yuan"));
		// Each showing resets to the form and blanks the WebView, so a page from an earlier order
		// isn't shown again.
		mPayForm.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mWebView.loadUrl("about:blank");
	}

	private void ShowMsg(String msg)
	{
		Toast.makeText(mAc.getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	private void ToPay()
	{
		// The m9_pay_type_wx button gives type 2; any other checked button, or none (-1), gives 1.
		mParams.mPayType = mPayTypeGroup.getCheckedRadioButtonId()
				== ResUtil.GetId(mAc.getBaseContext(), "m9_pay_type_wx") ? 2 : 1;

		RequestAction.Request_Pay(mAc, SdkComm.Current_AccoutId, mParams, mRole, new IRequesCall()
		{
			@Override
			public void OnApiSuccessCallback(int code, String msg, Map<String, Object> params)
			{
				// Stores the server's hl_bill_no as the order number, then swaps the form for the
				// page at pay_url.
				mParams.mSdkOrderId = (String) params.get("hl_bill_no");
				mPayForm.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl((String) params.get("pay_url"));
			}

			@Override
			public void OnApiFailueCallback(int code, String msg, Map<String, Object> params)
			{
				ShowMsg(msg);
			}

			@Override
			public void OnUnKnowError(String error)
			{
				ShowMsg(error);
			}

			@Override
			public void OnNetWorkErrCallback()
			{
				ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == ResUtil.GetId(mAc.getBaseContext(), "m9_pay_commit"))
		{
			ToPay();
		}
		else if (id == ResUtil.GetId(mAc.getBaseContext(), "m9_pay_close"))
		{
			// Dismisses first, then reports the params, which still hold the order number if an
			// order was created.
			dismiss();
			mCall.OnPayClose(mParams);
		}
	}
}
