/*
 * Keeps one floating 48 dp icon on the current activity's window; a tap on it opens an account
 * panel filled from SdkComm's session fields. GetInstance rebinds the shared instance to the
 * latest Activity, so later calls act on that screen, and ShowSmallFloatView moves the icon there
 * after removing the old one. The panel is rebuilt on every tap, so it shows the session values as
 * they stand at that moment.
 */
package com.galmelix.hlsdk.m9float;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.util.ResUtil;

/** 悬浮图标与账号面板 */
public class M9FloatManger
{
	private static M9FloatManger mInstance;

	private Activity mAc;
	private ImageView mFloatView;
	private Dialog mPanel;

	private M9FloatManger()
	{
	}

	public static M9FloatManger GetInstance(Context ctx)
	{
		if (mInstance == null)
			mInstance = new M9FloatManger();
		// A non-Activity context keeps the earlier activity, so passing an application context
		// does not clear it.
		if (ctx instanceof Activity)
			mInstance.mAc = (Activity) ctx;
		return mInstance;
	}

	public void ShowSmallFloatView()
	{
		//已挂在当前界面上则不再添加
		if (mAc == null || (mFloatView != null && mFloatView.getContext() == mAc))
			return;
		CloseSmallFloatView();

		// Converts 48 dp to pixels, rounding to nearest: at density 2.0, 48*2+0.5 = 96.5, cast to
		// 96.
		int size = (int) (48 * mAc.getResources().getDisplayMetrics().density + 0.5f);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
		// Moves the icon down by the top bar height recorded in SdkComm; 0 puts it at the window's
		// top edge.
		lp.topMargin = SdkComm.Current_TopBar;

		mFloatView = new ImageView(mAc);
		mFloatView.setImageResource(ResUtil.GetDrawableId(mAc.getBaseContext(), "m9_float_icon"));
		mFloatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickSmallFloat();
			}
		});
		((ViewGroup) mAc.getWindow().getDecorView()).addView(mFloatView, lp);
	}

	public void CloseSmallFloatView()
	{
		if (mFloatView == null)
			return;
		ViewGroup parent = (ViewGroup) mFloatView.getParent();
		if (parent != null)
			parent.removeView(mFloatView);
		mFloatView = null;
	}

	public void OnClickSmallFloat()
	{
		if (mAc == null)
			return;
		// mPanel is only set here, so closing a showing panel before building another keeps
		// repeated taps from stacking panels.
		if (mPanel != null && mPanel.isShowing())
			mPanel.dismiss();

		mPanel = new Dialog(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"));
		mPanel.setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_float_panel_layout"));

		boolean noMobile = SdkComm.Current_Mobile == null || SdkComm.Current_Mobile.equals("");
		SetText("m9_float_username", SdkComm.Current_UserName);
		SetText("m9_float_mobile", noMobile ? ResUtil.GetString(mAc, "m9_float_no_mobile") : SdkComm.Current_Mobile);
		SetText("m9_float_real", ResUtil.GetString(mAc,
				SdkComm.Current_AlreadyReal ? "m9_float_real_yes" : "m9_float_real_no"));
		SetText("m9_float_kfqq", SdkComm.Current_CustomerQq);

		ImageView kfImg = (ImageView) mPanel.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_float_kfimg"));
		// Falls back to the icon drawable when no first bitmap is held.
		if (SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null)
			kfImg.setImageBitmap(SdkComm.Current_bm[0]);
		else
			kfImg.setImageResource(ResUtil.GetDrawableId(mAc.getBaseContext(), "m9_float_icon"));

		mPanel.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_float_close")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPanel.dismiss();
			}
		});

		mPanel.show();
	}

	private void SetText(String idName, String text)
	{
		((TextView) mPanel.findViewById(ResUtil.GetId(mAc.getBaseContext(), idName))).setText(text);
	}
}
