/*
 * Shows one of two texts, the user agreement or the privacy policy. ChangeType picks which one,
 * and RefreshUi loads it from string resources named after the type. The only click target is
 * back, which returns to the previous view.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

/** Shows the user agreement or the privacy policy. */
public class ProtocalView extends BaseView {

	public enum ProtocalType {
		UserPr,
		Secret
	}

	private ProtocalType mType = ProtocalType.UserPr;
	private TextView mTitle;
	private TextView mContent;

	public ProtocalView(Activity ac, ActivityInter inter) {
		super(ac, inter, ResUtil.GetLayoutId(ac.getBaseContext(),
				"m9_protocal_layout"));
		mTitle = (TextView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_protocal_title"));
		mContent = (TextView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_protocal_content"));
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_protocal_back")).setOnClickListener(this);
	}

	public void ChangeType(ProtocalType type) {
		// Only stores the type; the shown text changes on the next RefreshUi.
		mType = type;
	}

	public void onClick(View v) {
		mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
	}

	public void RefreshUi() {
		// For example, Secret loads "m9_secret_title" and "m9_secret_content"; any other type uses
		// the "m9_userpr" names.
		String prefix = mType == ProtocalType.Secret ? "m9_secret" : "m9_userpr";
		mTitle.setText(ResUtil.GetString(mLoginAc, prefix + "_title"));
		mContent.setText(ResUtil.GetString(mLoginAc, prefix + "_content"));
	}
}
