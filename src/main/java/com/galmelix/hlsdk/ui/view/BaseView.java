/*
 * Subclasses pass their layout id and get the activity and the window interface as protected
 * fields; RefreshUi is where each screen resets its inputs.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/** A screen of the login window: its layout inflated into itself. */
public abstract class BaseView extends LinearLayout implements View.OnClickListener {

	protected Activity mLoginAc;
	protected ActivityInter mInter;

	public BaseView(Activity ac, ActivityInter inter, int layoutId) {
		super(ac);
		mLoginAc = ac;
		mInter = inter;
		// Attaching to this (true) makes the inflated layout a child of the view itself, so
		// findViewById on the subclass finds its widgets.
		LayoutInflater.from(ac).inflate(layoutId, this, true);
	}

	public abstract void RefreshUi();

	/** Shows the server's message whatever the outcome, or the network error. */
	protected class MsgCall implements IRequesCall {

		/**
		 * Subclasses override this to act on success, as BindPhoneView does; the other paths still
		 * show the message.
		 */
		public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
			mInter.ShowMsg(msg);
		}

		public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) {
			mInter.ShowMsg(msg);
		}

		public void OnUnKnowError(String msg) {
			mInter.ShowMsg(msg);
		}

		public void OnNetWorkErrCallback() {
			mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_net_error"));
		}
	}
}
