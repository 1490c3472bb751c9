/*
 * Builds a plain vertical screen with pay, logout and exit buttons above a text log, and drives
 * the M9SDK singleton from it. onCreate hands the application and this activity to the SDK, then
 * calls init with this activity as listener, so the rest of the chain runs from the callbacks.
 * Each callback records its event through Show. The lifecycle overrides call super first, then
 * pass the same activity on to the SDK.
 */
package com.galmelix.hlsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.hlsdk.M9SDK;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.SdkEventCall;

import java.util.ArrayList;
import java.util.List;

/** A game's part: init, login once init succeeds, a role report after login, pay, logout and exit. */
public class ExampleActivity extends Activity implements SdkEventCall {
	/**
	 * Filled by Show in arrival order; ExampleRun polls it for an onLoginSuccess entry and prints
	 * it at the end.
	 */
	public final List<String> mEvents = new ArrayList<String>();
	/**
	 * ExampleRun presses these with performClick.
	 */
	public Button mPay, mLogout, mExit;
	private TextView mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPay = AddButton(root, "支付 6 元");
		mLogout = AddButton(root, "注销");
		mExit = AddButton(root, "退出");
		mLog = new TextView(this);
		root.addView(mLog);
		setContentView(root);

		mPay.setOnClickListener(v -> {
			PayParams params = new PayParams();
			// The millisecond timestamp gives each press its own game order id, unless two presses
			// fall in the same millisecond.
			params.mCpOrderId = "cp" + System.currentTimeMillis();
			params.mGoodsId = "gem60";
			params.mGoodsName = "60 钻石";
			params.mGoodsDesc = "60 颗钻石";
			params.mPayMoney = 6;
			// This pay-time role and the login-time Role(2) differ only in mDataType.
			M9SDK.getInstance().pay(this, params, Role(3));
		});
		mLogout.setOnClickListener(v -> M9SDK.getInstance().logout(this));
		mExit.setOnClickListener(v -> M9SDK.getInstance().exit(this));

		M9SDK.getInstance().ApplicationInit(getApplication());
		M9SDK.getInstance().onCreate(this);
		InitParams init = new InitParams();
		init.app_id = "10001";
		init.app_key = "m9demo_key";
		// Nothing else here calls login, so login starts only from onInitSuccess below.
		M9SDK.getInstance().init(this, init, this);
	}

	private Button AddButton(LinearLayout root, String text) {
		Button button = new Button(this);
		button.setText(text);
		root.addView(button);
		return button;
	}

	private GameRoleInfo Role(int type) {
		GameRoleInfo role = new GameRoleInfo();
		role.mDataType = type;
		role.mRoleId = "r1";
		role.mRoleName = "勇者";
		role.mServerId = 1;
		role.mRoleLevel = 10;
		return role;
	}

	/**
	 * Writes to both the list and the text view, so mLog must exist first; onCreate creates it
	 * before any SDK call is made.
	 */
	private void Show(String event) {
		mEvents.add(event);
		mLog.append(event + "\n");
	}

	@Override protected void onResume() { super.onResume(); M9SDK.getInstance().onResume(this); }

	@Override protected void onPause() { super.onPause(); M9SDK.getInstance().onPause(this); }

	@Override protected void onDestroy() { super.onDestroy(); M9SDK.getInstance().onDestroy(this); }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		M9SDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	public void onInitSuccess() {
		Show("onInitSuccess");
		M9SDK.getInstance().login(this);
	}

	public void onInitFailed(int type, int code, String msg) { Show("onInitFailed " + msg); }

	public void onLoginSuccess(LoginInfo info) {
		Show("onLoginSuccess " + info.mAccountId);
		M9SDK.getInstance().submitGameRoleInfo(this, Role(2));
	}

	public void onRegisterSuccess(LoginInfo info) { Show("onRegisterSuccess " + info.mAccountId); }

	public void onLogoutSuccess() { Show("onLogoutSuccess"); }

	public void onExitSuccess() { Show("onExitSuccess"); }

	/**
	 * PayUiControl fills mSdkOrderId from the order reply before it loads the pay page.
	 */
	public void onPaySuccess(PayParams params) { Show("onPaySuccess " + params.mSdkOrderId); }
}
