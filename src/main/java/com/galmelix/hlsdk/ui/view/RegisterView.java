/*
 * A registration screen offers two tabs: phone registration, which needs a verification code
 * requested for the number, and plain username and password registration. The constructor loads
 * the layout through BaseView, and InitView finds the widgets by resource name and sends clicks to
 * onClick. onClick matches the clicked id, checks input lengths and calls a RequestAction method.
 * On success it writes the credentials into the static SdkComm fields, passes them to UserManger
 * and reports the result through ActivityInter. After a successful code request, a CountDownTimer
 * locks the get-code button for 60 seconds. RefreshUi cancels that timer and clears the inputs.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/**
 * The two tab layouts and their underline and label views are toggled together in onClick, so one
 * tab is shown and the other hidden.
 */
public class RegisterView extends BaseView {

	private TextView mRegisterPhoneDesc;
	private ImageView mRegisterPhoneLine;
	private TextView mRegisterNormalDesc;
	private ImageView mRegisterNormalLine;
	
	private LinearLayout mRegisterPhoneLayout;
	private LinearLayout mRegisterNormalLayout;
	
	private EditText mPhoneEd;
	private EditText mPhonePwdEd;
	private CheckBox mPhonePwdBox;
	
	private EditText mCodeEd;
	private TextView mGetCode;
	private TextView mPhoneCommit;
	
	private EditText mUserEd;
	private EditText mNormalPwdEd;
	private CheckBox mNormalPwdBox;
	private TextView mNormalCommit;
	
	private TextView mAgreement;
	private TextView mSecret;
	
	/**
	 * Null until the first successful code request. Each later success replaces it, and RefreshUi
	 * cancels it.
	 */
	private  RegisterCodeTimer mTimer;
	
	/**
	 * InitView runs after the super call, so its findViewById lookups search the layout id passed
	 * to BaseView.
	 */
	public RegisterView(Activity ac, ActivityInter inter) {
		super(ac, inter, ResUtil.GetLayoutId(ac.getBaseContext(),
				"m9_register_layout"));
		InitView();
	}

	/**
	 * Ids are resolved at run time from resource names through ResUtil, so each name here must
	 * match an id in the layout. onClick resolves the same names again to tell the clicks apart.
	 */
	private void InitView() {
		findViewById(
				ResUtil.GetId(mLoginAc.getBaseContext(),
						"m9_registerview_close")).setOnClickListener(this);
		findViewById(
				ResUtil.GetId(mLoginAc.getBaseContext(),
						"m9_registerview_tophone")).setOnClickListener(this);
		findViewById(
				ResUtil.GetId(mLoginAc.getBaseContext(),
						"m9_registerview_tonormal")).setOnClickListener(this);
		
		mRegisterPhoneDesc = (TextView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_phone_register_desc"));
		mRegisterPhoneLine = (ImageView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_phonebtn_line"));
		mRegisterNormalDesc = (TextView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_normal_register_desc"));
		mRegisterNormalLine = (ImageView) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normalbtn_line"));

		
		mRegisterPhoneLayout = (LinearLayout) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_phone_layout"));
		mRegisterNormalLayout = (LinearLayout) findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normal_layout"));
		
		mPhoneEd = (EditText)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_phone_phone"));
		
		mPhonePwdEd = (EditText)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_pnone_pwd"));
		
		mPhonePwdBox = (CheckBox)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_phone_eyecl"));
		
		ResUtil.SetCheckBoxBackGround(mLoginAc, mPhonePwdBox, "m9_pwd_hide", "m9_pwd_show");
		
		mPhonePwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Checked shows the password as plain text and unchecked masks it. RefreshUi unchecks
			// the box, which fires this listener and masks the field again if it was shown.
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(isCheck){
					mPhonePwdEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mPhonePwdEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		mCodeEd = (EditText)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_code"));
		
		mGetCode = (TextView)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_codebtn"));
		mGetCode.setOnClickListener(this);
		
		mPhoneCommit = (TextView)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_regsiter_phone_commit"));
		mPhoneCommit.setOnClickListener(this);
		
		mUserEd = (EditText)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normaluser"));
		
		mNormalPwdEd = (EditText)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normal_pwd"));
		
		mNormalPwdBox = (CheckBox)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normal_eyecl"));
		
		ResUtil.SetCheckBoxBackGround(mLoginAc, mNormalPwdBox, "m9_pwd_hide", "m9_pwd_show");
		
		mNormalPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if(isCheck){
					mNormalPwdEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mNormalPwdEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		mNormalCommit = (TextView)findViewById(ResUtil.GetId(
				mLoginAc.getBaseContext(), "m9_register_normal_commit"));
		mNormalCommit.setOnClickListener(this);
		
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
						"m9_agreement_descment")).setOnClickListener(this);
		findViewById(ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_secret_desc")).setOnClickListener(this);
		
	}

	/**
	 * Each branch looks up an id by name on every click and compares it with the clicked view. The
	 * first match wins, and ids that match nothing are ignored.
	 */
	public void onClick(View v) {
		int uiId = v.getId();
		if (uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_registerview_close")) {
			// The close button asks the host to return to the previous login view. No input is
			// cleared here.
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_registerview_tophone")){
			// Shows the phone tab's underline, layout and active label colour, and hides or greys
			// out the plain tab. The next branch does the reverse.
			mRegisterPhoneLine.setVisibility(View.VISIBLE);
			mRegisterNormalLine.setVisibility(View.GONE);
			
			mRegisterPhoneLayout.setVisibility(View.VISIBLE);
			mRegisterNormalLayout.setVisibility(View.GONE);
			
			mRegisterPhoneDesc.setTextColor(ResUtil.GetColor(mLoginAc, "m9_default_color"));
			mRegisterNormalDesc.setTextColor(ResUtil.GetColor(mLoginAc, "m9_un_color"));
			
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_registerview_tonormal")){
			mRegisterPhoneLine.setVisibility(View.GONE);
			mRegisterNormalLine.setVisibility(View.VISIBLE);
			
			mRegisterPhoneLayout.setVisibility(View.GONE);
			mRegisterNormalLayout.setVisibility(View.VISIBLE);
			
			mRegisterPhoneDesc.setTextColor(ResUtil.GetColor(mLoginAc, "m9_un_color"));
			mRegisterNormalDesc.setTextColor(ResUtil.GetColor(mLoginAc, "m9_default_color"));
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_register_codebtn")){
			
			String phone = mPhoneEd.getText().toString();
			
			// Only the length is checked, not the characters: "12345678" (8 chars) is rejected,
			// while any 9 or more characters pass and go to the server.
			if(phone.length() < 9){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
				return ;
			}
			
			RequestAction.Request_RegsterGetCode(mLoginAc, phone, new IRequesCall() {
				
				public void OnUnKnowError(String msg) {
					mInter.ShowMsg(msg);
				}
				
				public void OnNetWorkErrCallback() {
					mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_net_error"));
				}
				
				public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
					mInter.ShowMsg(msg);
					// 60 second cooldown before the code can be requested again
					if(mTimer != null)
						mTimer.cancel();
					// 60*1000 ms in total with 1000 ms ticks. onTick shows the whole seconds left,
					// and onFinish re-enables the button.
					mTimer = new RegisterCodeTimer(60*1000, 1000);
					mTimer.start();
				}
				
				public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) {
					mInter.ShowMsg(msg);
				}
			});
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_regsiter_phone_commit")){
			
			// These are final because the anonymous callback below captures them and stores them
			// on success.
			final String phone = mPhoneEd.getText().toString();
			final String pwd = mPhonePwdEd.getText().toString();
			String code = mCodeEd.getText().toString();
			
			if(phone.length() < 9){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_phone_numer"));
				return ;
			}
			
			if(pwd.length() < 6){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_password_number"));
				return ;
			}
			
			// Only an empty code is rejected here. Whether the code is correct is left to the
			// server request.
			if(code.length() == 0){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_code_nil"));
				return ;
			}
			
			RequestAction.Request_PhoneRegister(mLoginAc, phone, pwd, code, new IRequesCall() {
				
				public void OnUnKnowError(String msg) {
					mInter.ShowMsg(msg);
				}
				
				public void OnNetWorkErrCallback() {
					mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_net_error"));
				}
				
				public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
					// Both values are read by key and cast to String. A missing key leaves null in
					// SdkComm and in the LoginInfo.
					final String accountId = (String)values.get("account_id");
					final String token = (String)values.get("login_token");
					
					// Phone registration stores the phone number as both the username and the
					// mobile number, and sets bind status 0 without reading it from the response.
					SdkComm.Current_UserName = phone;
					SdkComm.Current_PassWord = pwd;
					SdkComm.Current_AccoutId = accountId;
					SdkComm.Current_Token = token;
					
					SdkComm.Current_Mobile = phone;
					SdkComm.Current_BindStatus = 0;
					
					UserManger.GetInstance(mLoginAc).UpdateUser(phone,pwd);
					
					LoginInfo info = new LoginInfo(accountId, token);
					// The new account is reported as registered and then as logged in, with false
					// as the second LoginSuccess argument.
					mInter.RegisterSuccess(info);
					mInter.LoginSuccess(info, false);
				}
				
				public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) {
					mInter.ShowMsg(msg);
				}
			});
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_register_normal_commit")){
			final String userName = mUserEd.getText().toString();
			final String pwd = mNormalPwdEd.getText().toString();

			// Both the username and the password need at least 6 characters: "abcde" is rejected
			// and "abcdef" passes to the password check.
			if(userName.length() < 6){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_user_number"));
				return ;
			}
			
			if(pwd.length() < 6){
				mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_error_password_number"));
				return ;
			}
			
			RequestAction.Request_NormalRegister(mLoginAc, userName, pwd,new IRequesCall() {
				
				public void OnUnKnowError(String msg) {
					mInter.ShowMsg(msg);
				}
				
				public void OnNetWorkErrCallback() {
					mInter.ShowMsg(ResUtil.GetString(mLoginAc, "m9_net_error"));
				}
				
				public void OnApiSuccessCallback(int code, String msg, Map<String, Object> values) {
					String accountId = (String)values.get("account_id");
					String token = (String)values.get("login_token");
					
					int bindStatus = 0;
					
					// Bind status stays 0 when the response has no "bind" entry. Otherwise the
					// entry is read as an Integer.
					if(values.get("bind") != null){
						bindStatus = (Integer)values.get("bind");
					}
					
					SdkComm.Current_BindStatus = bindStatus;
					SdkComm.Current_UserName = userName;
					SdkComm.Current_PassWord = pwd;
					SdkComm.Current_AccoutId = accountId;
					SdkComm.Current_Token = token;
					
					UserManger.GetInstance(mLoginAc).UpdateUser(userName, pwd);
					
					LoginInfo info = new LoginInfo(accountId, token);
					mInter.RegisterSuccess(info);
					// Bind status 1 or 2 opens the bind-phone view instead of finishing the login.
					// For example, bind=2 shows that view and LoginSuccess is not called here,
					// while 0 or any other value logs in at once.
					if(SdkComm.Current_BindStatus == 1 || SdkComm.Current_BindStatus == 2){
						mInter.CallUiAction(UiDeclare.LoginUiAction.Change_BindPhone_View);
					}
					else{
						mInter.LoginSuccess(info, false);
					}
				}
				
				public void OnApiFailueCallback(int code, String msg, Map<String, Object> values) {
					mInter.ShowMsg(msg);
				}
			});
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_agreement_descment")){
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_UserPr_View);
		}
		else if(uiId == ResUtil.GetId(mLoginAc.getBaseContext(),
				"m9_secret_desc")){
			mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Secret_View);
		}
	}
	
	/**
	 * A non-static inner class, so its callbacks reach this view's mGetCode and mLoginAc directly.
	 */
	private class RegisterCodeTimer extends CountDownTimer
	{
		public RegisterCodeTimer(
				long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button stays disabled from the first tick until onFinish re-enables it.
			mGetCode.setEnabled(false);
			// Integer division truncates and %02d pads to two digits: 59500 ms shows "59s" and
			// 7000 ms shows "07s".
			String time = String.format("%02ds",millisUntilFinished/1000);
			mGetCode.setText(time);
		}

		@Override
		public void onFinish() {
			// Puts back the normal send-code label from resources, replacing the last countdown
			// text.
			mGetCode.setText(ResUtil.GetString(mLoginAc, "m9_normal_sendcode_desc"));
			mGetCode.setEnabled(true);
		}

	}

	/**
	 * Resets the screen to blank: it stops any countdown and restores the button, unchecks both
	 * eye boxes and empties all five inputs. Each widget is null-checked, and the selected tab is
	 * left as it is.
	 */
	public void RefreshUi() {
		// A non-null mTimer means a countdown has started at some point. The label is reset even
		// if that countdown has already finished.
		if(mTimer != null && mGetCode != null){
			mGetCode.setText(ResUtil.GetString(mLoginAc, "m9_normal_sendcode_desc"));
			mGetCode.setEnabled(true);
			mTimer.cancel();
		}
		
		if(mPhonePwdBox != null)
			mPhonePwdBox.setChecked(false);
		
		if(mNormalPwdBox != null)
			mNormalPwdBox.setChecked(false);
		
		if(mPhoneEd != null)
			mPhoneEd.setText("");
		
		if(mPhonePwdEd != null)
			mPhonePwdEd.setText("");
		
		if(mCodeEd != null)
			mCodeEd.setText("");
		
		if(mUserEd != null)
			mUserEd.setText("");
		
		if(mNormalPwdEd != null)
			mNormalPwdEd.setText("");
	}

}
