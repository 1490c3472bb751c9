/*
 * Runs the SDK's login dialog. On creation it picks one of three paths: guest registration when no
 * user is saved, a timed auto-login with the last saved user, or the login view. View changes and
 * closing are sent as messages to a Handler built in onCreate. A non-negative `what` is a
 * LoginUiAction ordinal and a negative one dismisses. A stack of shown actions lets
 * Change_Last_View step back. Request results are written to SdkComm static fields, saved through
 * UserManger and reported to the EventCall given to the constructor. CallUiAction, FinshWindow and
 * ShowWindow(true) need onCreate to have run first, because the handler and stack are created
 * there.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare.LoginUiAction;
import com.galmelix.hlsdk.ui.view.BindPhoneView;
import com.galmelix.hlsdk.ui.view.FindPwdView;
import com.galmelix.hlsdk.ui.view.LoginView;
import com.galmelix.hlsdk.ui.view.ProtocalView;
import com.galmelix.hlsdk.ui.view.ProtocalView.ProtocalType;
import com.galmelix.hlsdk.ui.view.RegisterView;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class LoginUiControl extends Dialog implements View.OnClickListener, ActivityInter
{
	private Activity mAc;
	private LoginView mLoginView;
	private RegisterView mRegisterView;
	private FindPwdView mFindPwdView;
	private ProtocalView mProtocalView;
	private BindPhoneView mBindView;
	/**
	 * Holds the actions shown so far, with the current view on top. Change_Last_View pops twice.
	 * For example, [Login, Register] loses both entries, then re-entering Login pushes it back,
	 * which leaves [Login].
	 */
	private Stack<LoginUiAction> mViewPushList;
	/**
	 * Stays null until onCreate, so posting a view change or a close before then throws
	 * NullPointerException.
	 */
	private Handler mUiHandel;
	/**
	 * Set after a protocol view is shown, so the next Change_Register_View skips RefreshUi once.
	 * It is cleared straight after that.
	 */
	private boolean mNotRresh = false;
	EventCall mMiddleCall;
	
	/**
	 * This is static, so it is shared by every instance in the process. The first auto-login
	 * attempt clears it, and later dialogs with saved users go straight to the login view.
	 */
	private static boolean UserAutoLogin = true;
	
	public LoginUiControl(Activity ac, int themeid, EventCall call) 
	{
		super(ac, themeid);
		mAc = ac;
		this.mMiddleCall = call;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(),
				"m9_login_activity"));

		mViewPushList = new Stack<LoginUiAction>(); 
		
		mUiHandel=new Handler()
		{
			@Override
            public void handleMessage(Message msg)
            {
	            super.handleMessage(msg);
				
				// Only CallUiAction sends non-negative values, and it always sends a valid
				// ordinal. FinshWindow sends -1, which takes the dismiss branch.
				if(msg.what>=0)
				{
					LoginUiAction type = LoginUiAction.values()[msg.what];
					ReceiveAction(type);
				}
				else if(msg.what<0)
				{
					dismiss();
				}
            }
		};
		
		//初始化创建窗口
		initCreate();
		
		// With cancelable off, the back key cannot close the dialog, so it only leaves through a
		// dismiss message.
		setCancelable(false);
	}
	
	private void initCreate()
	{
		//1，没有账号 自行游客注册
		//2，有账号 首次打开 自行登陆
		//3，其他情况 显示登陆界面

		List<User> users = UserManger.GetInstance(mAc.getBaseContext()).GetUsers();
		// No saved users means a guest account is requested from the server instead of showing any
		// view.
		if(users.size()==0)
		{	
			// On success the response fields become the current session, and the credentials are
			// saved. RegisterSuccess runs before LoginSuccess, so the marker file already exists
			// when LoginSuccess checks it, and registration is reported only once. Passing true
			// shows the welcome popup.
			RequestAction.Request_GuestLogin(mAc, new IRequesCall()
			{
				@Override
				public void OnNetWorkErrCallback()
				{
					ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
				}
				
				@Override
				public void OnUnKnowError(String errorvalue)
				{
					ShowMsg(errorvalue);
				}
				
				@Override
				public void OnApiSuccessCallback(int status, String statusmsg, Map<String, Object> infos)
				{
					try
					{
						String accountid = (String) infos.get("account_id");
						String login_token = (String) infos.get("login_token");
						String username = (String) infos.get("account_name");
						String password = (String) infos.get("pwd");
						
						SdkComm.Current_UserName = username;
						SdkComm.Current_PassWord = password;
						SdkComm.Current_AccoutId = accountid;
						SdkComm.Current_Token = login_token;
						
						UserManger.GetInstance(mAc).UpdateUser(username, password);
						
						LoginInfo info = new LoginInfo(accountid, login_token);
						RegisterSuccess(info);
						LoginSuccess(info, true);
					}
					catch (Exception e)
					{
						M9Log.e("guest receiver error:"+e.getMessage(), e);
						// A missing or mistyped field lands here and closes the dialog without
						// reporting anything to the EventCall.
						FinshWindow();
					}
				}
				
				@Override
				public void OnApiFailueCallback(int status, String statusmsg, Map<String, Object> infos)
				{
					ShowMsg(statusmsg);
				}
			});
		}
		else if(users.size()>0 && UserAutoLogin)
		{
			// The last entry in the saved user list is the one logged in automatically.
			final String userName = users.get(users.size()-1).mUserName;
			final String passWord = users.get(users.size()-1).mPassword;
			
			// The dialog is dismissed while the waiting popup is shown. It is reopened either by
			// the timer or by the change button.
			FinshWindow();
			
			// If nothing cancels it within 3000 ms, this hides the waiting popup, reopens the
			// dialog on the login view and logs in with the saved credentials.
			final Handler disWatting = new Handler()
			{
				@Override
	            public void handleMessage(Message msg)
	            {
		            super.handleMessage(msg);
					WaitLoginChangeControl.getInstance().HideLoading();
					ShowWindow(true);
					ToLogin(userName, passWord);
	            }
			};

			WaitLoginChangeControl.getInstance().ShowLoading(mAc, new WaitLoginCall()
			{
				@Override
	            public void OnclickUser()
				{

	            }
				
				@Override
	            public void OnclickChange()
	            {
					WaitLoginChangeControl.getInstance().HideLoading();
					ShowWindow(true);
					// Removing message 0 cancels the pending auto-login, so only the login view
					// remains for a manual choice.
					disWatting.removeMessages(0);
	            }
			});
			
			disWatting.sendEmptyMessageDelayed(0, 3000);
			
			UserAutoLogin = false;
		}
		else
		{
			// Users exist but the one-time auto-login has already been used.
			ReceiveAction(LoginUiAction.Change_Login_View);
		}
	}

	@Override
	public void ShowMsg(String msg)
	{
		Toast.makeText(mAc.getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void CallUiAction(LoginUiAction type)
	{
		// Posting the action instead of calling ReceiveAction directly makes the view switch run
		// on the handler's looper, the thread that ran onCreate.
		Message msg = new Message(); 
	    msg.what = type.ordinal(); 
		
	    mUiHandel.sendMessage(msg);
	}
	
	@Override
	public void ToLogin(final String username, final String password)
	{
		RequestAction.Request_Login(mAc, username, password, new IRequesCall()
		{
			@Override
			public void OnNetWorkErrCallback()
			{
				ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
			}
			
			@Override
			public void OnUnKnowError(String errorvalue)
			{
				ShowMsg(errorvalue);
			}
			
			@Override
			public void OnApiSuccessCallback(int status, String statusmsg, Map<String, Object> infos)
			{
				try
				{
					String accountid = (String) infos.get("account_id");
					String login_token = (String) infos.get("login_token");
					// The default is 0 when "bind" is absent. A value that is not an Integer
					// throws ClassCastException, which the catch below reports as a network error.
					int bind = 0;
					if(infos.get("bind")!=null)
					{
						bind = (Integer) infos.get("bind");
					}
					SdkComm.Current_BindStatus = bind;
					
					SdkComm.Current_UserName = username;
					SdkComm.Current_PassWord = password;
					SdkComm.Current_AccoutId = accountid;
					SdkComm.Current_Token = login_token;
					
					UserManger.GetInstance(mAc).UpdateUser(username, password);
					
					// Bind status 1 or 2 shows the bind-phone view instead of finishing. The
					// session fields above are already set in either case.
					if(SdkComm.Current_BindStatus!=1 && SdkComm.Current_BindStatus!=2)
					{
						LoginInfo info = new LoginInfo(accountid, login_token);
						LoginSuccess(info, false);
					}
					else
					{
						CallUiAction(LoginUiAction.Change_BindPhone_View);
					}
				}
				catch (Exception e)
				{
					M9Log.e("login receiver error:"+e.getMessage(), e);
					ShowMsg(ResUtil.GetString(mAc, "m9_net_error"));
				}
			}
			
			@Override
			public void OnApiFailueCallback(int status, String statusmsg, Map<String, Object> infos)
			{
				ShowMsg(statusmsg);
			}
		});
	}
	
	@Override
	public void ToGetBaseUserInfo(final String accountid)
	{
		RequestAction.Request_BaseUserInfo(mAc, accountid, new IRequesCall()
		{
			@Override
			public void OnNetWorkErrCallback()
			{
				// A network error makes this call itself again with the same account. It repeats
				// for as long as network errors are reported.
				ToGetBaseUserInfo(accountid);
			}
			
			@Override
			public void OnUnKnowError(String errorvalue)
			{
				ShowMsg(errorvalue);
			}

			@Override
			public void OnApiSuccessCallback(int status, String statusmsg, Map<String, Object> infos)
			{
				try
				{
					// A literal "null" becomes an empty string, and is_real_id defaults to "0".
					// Only "1" marks the account as real. A missing key throws
					// NullPointerException, which is caught and logged, leaving the SdkComm fields
					// unchanged.
					String mobile = "null".equals(infos.get("mobile").toString())?"":infos.get("mobile").toString();
					String account_idcard = "null".equals(infos.get("account_idcard").toString())?"":infos.get("account_idcard").toString();
					String truename = "null".equals(infos.get("true_name").toString())?"":infos.get("true_name").toString();
					String isRealStr = "null".equals(infos.get("is_real_id").toString())?"0":infos.get("is_real_id").toString();
					boolean isReal = isRealStr.equals("1");
					
					SdkComm.Current_Mobile = mobile;
					SdkComm.Current_IdCard = account_idcard;
					SdkComm.Current_PeopleName = truename;
					SdkComm.Current_AlreadyReal = isReal;
				}
				catch (Exception e)
				{
					M9Log.e("ToGetBaseUserInfo receiver error:"+e.getMessage(), e);
				}
			}
			
			@Override
			public void OnApiFailueCallback(int status, String statusmsg, Map<String, Object> infos)
			{
				ShowMsg(statusmsg);
			}
		});
	}
	
	@Override
	public void FinshWindow()
	{
		Message msg = new Message(); 
	    msg.what = -1; 
		
	    mUiHandel.sendMessage(msg);
	}
	
	@Override
	public void LoginSuccess(LoginInfo info, boolean draw)
	{
		//处理写入文件
		String strDir = "Android/m9sdk/game" + SdkComm.GameId;
		// The marker file is per GameId. When it is absent or empty, it gets written and the login
		// is also reported as a registration, so the first login for a game on the device raises
		// OnReigsterSuccess as well.
		String signChar = Utils.GetFileStrFromExternal(strDir);
		if(signChar==null || signChar.equals(""))
		{
			Utils.SavFileInExternalWithStr(strDir, "137&%214");
			
			mMiddleCall.OnReigsterSuccess(info);
		}
		
		mMiddleCall.OnLoginSuccess(info);
		
		// The dialog is closed before the user info request is sent.
		FinshWindow();
		
		// This relies on the caller having set SdkComm.Current_AccoutId before calling, as both
		// login paths do.
		ToGetBaseUserInfo(SdkComm.Current_AccoutId);
		
		//显示悬浮窗
		M9FloatManger.GetInstance(mAc).ShowSmallFloatView();
		
		// draw is true only on the guest path. It shows a popup with the user name that the
		// handler hides after 3000 ms. Tapping the user in that popup opens the float view.
		if(draw)
		{
			final Handler h = new Handler()
			{
				@Override
	            public void handleMessage(Message msg)
	            {
		            super.handleMessage(msg);
		            RequestWaitLoginControl.getInstance().HideLoading();
	            }
			};
			//3000毫秒关闭弹框
			RequestWaitLoginControl.getInstance().ShowLoading(mAc, SdkComm.Current_UserName, new WaitLoginCall()
			{
				@Override
	            public void OnclickUser()
				{
					M9FloatManger.GetInstance(mAc).OnClickSmallFloat();
	            }
				
				@Override
	            public void OnclickChange()
	            {

	            }
			});
			
			h.sendEmptyMessageDelayed(0, 3000);
		}
		
	}
	
	@Override
	public void RegisterSuccess(LoginInfo info)
	{
		//处理写入文件
		String strDir = "Android/m9sdk/game" + SdkComm.GameId;
		String signChar = Utils.GetFileStrFromExternal(strDir);
		if(signChar==null || signChar.equals(""))
		{
			Utils.SavFileInExternalWithStr(strDir, "137&%214");
		}
	
		// The registration is reported even when the marker file already existed.
		mMiddleCall.OnReigsterSuccess(info);
		
		//保存注册成功的账号密码
		CutRegisteUserPng(SdkComm.Current_UserName, SdkComm.Current_PassWord);
	}
	
	/*
	 * again = true  窗口打开的时候重新刷新
	 */
	@Override
	public void ShowWindow(boolean again)
	{	
		// An already showing dialog returns here without refreshing, even when again is true.
		if(isShowing())
		{
			return;
		}
		
		if(again)
		{
			// Because this is posted, the switch to the login view runs after show() returns.
			CallUiAction(LoginUiAction.Change_Login_View);
		}
		
		show();
	}

	@Override
	public void onClick(View v)
	{
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that reach the dialog itself hide any open soft keyboard before normal handling.
		InputMethodManager imm = (InputMethodManager) mAc.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	}
	
	private void ReceiveAction(LoginUiAction type)
	{
		// Only Change_Last_View clears this, so going back never pushes a back action onto the
		// stack.
		boolean refrash = true;
		
		getWindow().setGravity(Gravity.CENTER);
		
		//切换窗口会启动此方法
		switch (type)
		{
			case Change_Login_View:
				
				if (mLoginView == null)
					mLoginView = new LoginView(mAc, this);
				
				mLoginView.RefreshUi();
				setContentView(mLoginView);
				break;
			case Change_Register_View:
				
				if (mRegisterView == null)
					mRegisterView = new RegisterView(mAc, this);
				
				setContentView(mRegisterView);
				
				if(!mNotRresh)
					mRegisterView.RefreshUi();
				
				mNotRresh = false;
				break;
			case Change_FindPwd_View:
				
				if (mFindPwdView == null)
					mFindPwdView = new FindPwdView(mAc, this);
				
				setContentView(mFindPwdView);
				mFindPwdView.RefreshUi();
				break;
			case Change_UserPr_View:
			{
				if (mProtocalView == null)
					mProtocalView = new ProtocalView(mAc, this);
				
				mProtocalView.ChangeType(ProtocalType.UserPr);
				setContentView(mProtocalView);
				mProtocalView.RefreshUi();
				
				mNotRresh = true;
				break;
			}
			case Change_Secret_View:
			{
				if (mProtocalView == null)
					mProtocalView = new ProtocalView(mAc, this);
	
				mProtocalView.ChangeType(ProtocalType.Secret);
				setContentView(mProtocalView);
				mProtocalView.RefreshUi();
				
				mNotRresh = true;
				break;
			}
			case Change_BindPhone_View:
			{
				if (mBindView == null)
					mBindView = new BindPhoneView(mAc, this);
				
				setContentView(mBindView);
				mBindView.RefreshUi();
				break;
			}
			case Change_Last_View:
				
				//因为递归到里面了 就重置 只有一个界面时留在原处
				refrash = false;
				// With one entry or none, the current view stays as it is.
				if(mViewPushList!=null && mViewPushList.size()>1)
				{
					//返回也需要增加记录栈况
					mViewPushList.pop();
					// The second pop gives the previous action. The recursive call shows that view
					// and pushes it again, so the stack still ends with the current view.
					type = mViewPushList.pop();
					ReceiveAction(type);
				}
				break;
		}

		//收集Action
		if(refrash)
		{
			mViewPushList.push(type);
		}
	}
	
	/**
	 * Inflates the login layout off screen and fills in the account and password. It then saves
	 * the layout as an image in the album and shows a message when the save works.
	 */
	private void CutRegisteUserPng(String username, String pwd)
	{
		LayoutInflater inflater = LayoutInflater.from(mAc.getBaseContext());
		View view = inflater.inflate(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_login_layout"), null);

		// UNSPECIFIED specs let the layout take its natural size. The layout call is needed so the
		// view has bounds before it is drawn.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);  
		view.measure(childWidthSpec, childHeightSpec);  
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
		
		EditText loginView_Account = (EditText) view.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_loginview_account"));
		EditText loginView_PassWord = (EditText) view.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_loginview_password"));

		if (loginView_Account != null)
		{
			loginView_Account.setText(username);
		}

		if (loginView_PassWord != null)
		{
			loginView_PassWord.setText(pwd);
			// HideReturnsTransformationMethod makes the password appear as plain text in the saved
			// image.
			loginView_PassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}

		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		
		// The name comes from a timestamp accurate to the second, so two saves within the same
		// second get the same file name.
		String filename = "sdkui" + (sdf.format(dt) + ".png");
		
		boolean save = Utils.SaveAlbumWithView(mAc,
				view,
				view.getMeasuredWidth(),
				view.getMeasuredHeight(),
				filename);
		
		// A failed save shows no message.
		if(save)
		{
			ShowMsg(ResUtil.GetString(mAc, "m9_save_user_success"));
		}
	}
}
