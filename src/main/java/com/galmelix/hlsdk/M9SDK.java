/*
 * Acts as the single entry point a game calls for setup, login, logout, role reporting, payment,
 * exit and activity lifecycle forwarding, and it also receives login, register and pay events back
 * from the SDK's own dialogs through EventCall. ApplicationInit runs from the Application to
 * collect the device OAID and start plugins, and init then checks the app id and key, sets
 * mContinue and sends the activation and customer-service requests. Login, logout, role reporting,
 * pay and exit check mContinue first and show a toast instead of acting while init has not
 * succeeded. Results go to whichever game callback init received, and mGameCall is preferred over
 * mGameLister at every callback site. Lifecycle methods only pass through to PluginManger.
 */
package com.galmelix.hlsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.IFusionActivitySDK;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.SdkEventCall;
import com.galmelix.hlsdk.listener.SDKListener;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.PluginManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.LoginUiControl;
import com.galmelix.hlsdk.ui.PayUiControl;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/*
*
*   fun:sdk 中枢管理器
*/

public class M9SDK implements IFusionActivitySDK, EventCall{
    /**
     * Created eagerly, so getInstance builds a new one only if this field has been set to null.
     */
    private static M9SDK mInstance =new M9SDK();
    /**
     * The last activity passed to init, login or pay, used later for toasts, the pay-status
     * request and closing the float view.
     */
    private Activity mAc;

    /**
     * Becomes true only when PrivateInit's parameter check passes, and it is never reset in this
     * class.
     */
    private boolean mContinue =false;

    private LoginUiControl mLoginControl=null;
    private PayUiControl mPayUiControl=null;

    /**
     * Each init overload sets one of these two fields; callback sites prefer mGameCall, and
     * register and pay-success events are sent only to mGameCall.
     */
    private SDKListener mGameLister=null;
    private SdkEventCall mGameCall=null;

    /**
     * Set when a creation report (data type 1) arrives without a usable name or id, so that the
     * next accepted report also sends a creation record.
     */
    private boolean mRoleCreateAgain =false;
    /**
     * Enabled by StartPaySuccessEvent; while false, OnPayClose does not ask the server for the
     * order status.
     */
    private boolean mOpenPaySuccessEvent=false;

    private M9SDK(){}

    public static M9SDK getInstance(){
        if(mInstance==null)
            mInstance=new M9SDK();
        return mInstance;
    }



    //region 初始化
    public void ApplicationInit(Application application){
        // The identifier SDK delivers the OAID asynchronously, and it is stored only while
        // Current_Oaid is still empty, so an earlier value is kept.
        MdidSdkHelper.InitSdk(application.getBaseContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                if(idSupplier!=null)
                {
                    if(idSupplier.getOAID()!= null && SdkComm.Current_Oaid.equals(""))
                        SdkComm.Current_Oaid =idSupplier.getOAID();
                }
            }
        });

        // Plugins are initialized from the base context before their application hook runs.
        PluginManger.GetInstance().InitPlugin(application.getBaseContext()); //初始化插件
        PluginManger.GetInstance().ApplicationInit(application);
    }

    public void init(final Activity activity, InitParams params, SdkEventCall gameCall){
        mGameCall =gameCall;
        PrivateInit(activity,params);
    }

    public void init(final Activity activity, InitParams params,SDKListener sdkListener){
        mGameLister=sdkListener;
        PrivateInit(activity,params);
    }

    /**
     * Without this call, onPaySuccess reaches the game only through OnPaySuccess, never through
     * the server check that follows a closed pay dialog.
     */
    public void StartPaySuccessEvent(){
        mOpenPaySuccessEvent =true;
    }

    private  void PrivateInit(final  Activity activity,InitParams params ){
        String errMsg="";
        M9Log.d("m9sdk init");
        mAc=activity;
        // Registered before anything else so that the bar sizes in SdkComm are filled in by the
        // time the dialogs are laid out.
        GetBarHeight(activity);

        // On failure the game gets code 1 and -1 with a localized message plus a toast, and
        // mContinue stays false, so later login, pay and exit calls are refused.
        if(!SdkComm.InitBaseParamss(activity,params.app_id,params.app_key))
        {
            errMsg= ResUtil.GetString(activity,"m9_no_init_params_msg");
            if(mGameCall!=null)
                mGameCall.onInitFailed(1,-1,errMsg);
            else
                mGameLister.onInitFailed(1,-1,errMsg);
            Toast.makeText(mAc,errMsg,Toast.LENGTH_LONG).show();
            return;
        }else
        {
            PluginManger.GetInstance().EventInit(mAc);
            mContinue =true;
            if(mGameCall!=null)
                mGameCall.onInitSuccess();
            else
                mGameLister.onInitSuccess();

            // If the identifier SDK has already delivered an OAID, it is saved under "m9oaid";
            // otherwise the value saved by an earlier run is loaded back.
            if(!SdkComm.Current_Oaid.equals(""))
                Utils.SetPreferences(activity,"m9oaid",SdkComm.Current_Oaid);
            else
                SdkComm.Current_Oaid= Utils.GetPreferences(activity,"m9oaid");

            // On Android 10 and later with still no OAID, the requests wait 500 ms, which gives
            // the asynchronous OnSupport callback a chance to fill Current_Oaid first.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q&&SdkComm.Current_Oaid.equals("")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToInit(mAc);
                        InitExtral(mAc);
                    }
                },500);

            }else{
                ToInit(mAc);
                InitExtral(mAc);
            }

        }
    }

    /**
     * Sends the activation request; its results are ignored except a network error, which resends
     * the same request immediately with no limit.
     */
    private void ToInit(final Activity ac){
        RequestAction.Request_Active(ac, new IRequesCall() {
            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> params) {
            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> params) {
            }

            @Override
            public void OnUnKnowError(String error) {
            }

            @Override
            public void OnNetWorkErrCallback() {
                ToInit(ac);
            }
        });
    }
    /**
     * Fetches customer-service details, storing the QQ value and the URL, and then downloads that
     * URL as an image on a background thread; a network error repeats the whole request.
     */
    private void InitExtral(final Activity ac){
        RequestAction.Request_GetCustomer(ac, new IRequesCall() {
            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> params) {
                SdkComm.Current_CustomerQq=(String)params.get("kf_qq");
                SdkComm.Current_CustomerUrl=(String)params.get("kf_url");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(SdkComm.Current_CustomerUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // Only a connect timeout of 5000 ms is set, and any status other than
                            // 200 leaves Current_bm as it was.
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("GET");
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = conn.getInputStream();
                                // A new one-element array is assigned, and its element is null if
                                // decodeStream cannot decode the response as an image.
                                SdkComm.Current_bm =new Bitmap[1]; //返回的bitmap
                                SdkComm.Current_bm[0] = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                            }
                            conn.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> params) {

            }

            @Override
            public void OnUnKnowError(String error) {

            }

            @Override
            public void OnNetWorkErrCallback() {
                InitExtral(ac);
            }
        });
    }
    //endregion

    //region 游戏逻辑函数
        public void login(final Activity activity){
            // mAc is updated before the init check, so the dialogs' later callbacks use this
            // activity.
            mAc=activity;
            if(!mContinue)
            {
                Toast.makeText(activity, ResUtil.GetString(activity,"m9_tip_no_init"),Toast.LENGTH_LONG).show();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean again =false;
                    if(mLoginControl==null)
                    {
                        // The dialog is built once and reused; again tells ShowWindow whether it
                        // is being shown again rather than for the first time.
                        mLoginControl=new LoginUiControl(activity, ResUtil.GetStyleId(activity,"M9Dialog"),M9SDK.this);
                        again=false;
                    }
                    else
                        again=true;
                    // The current user info is cleared and the float view closed before the dialog
                    // opens, so every login starts from a signed-out state.
                    ClearCaUserInfo();
                    mLoginControl.ShowWindow(again);
                }
            });
        }

        public void logout(Activity activity){
            if(!mContinue)
            {
                Toast.makeText(activity, ResUtil.GetString(activity,"m9_tip_no_init"),Toast.LENGTH_LONG).show();
                return;
            }
            // Logout is purely local: no request is sent and success is reported at once.
            ClearCaUserInfo();
            if(mGameCall!=null)
                mGameCall.onLogoutSuccess();
            else
                mGameLister.onLogoutSuccess();
        }

        public void submitGameRoleInfo(final Activity activity, final GameRoleInfo info){
            if(!mContinue)
            {
                Toast.makeText(activity, ResUtil.GetString(activity,"m9_tip_no_init"),Toast.LENGTH_LONG).show();
                return;
            }

            // A creation report missing the name or id, or with id "0", is not sent; only the flag
            // is set.
            if(info.mDataType ==1&&(info.mRoleName==null||info.mRoleName.equals("")||info.mRoleId==null
                    ||info.mRoleId.equals("")||info.mRoleId.equals("0")))
            {
                mRoleCreateAgain =true;
                return;
            }

            // Example: a type 1 report with id "0" sets the flag and sends nothing; a following
            // type 2 report with id "1001" first sends a record built from it with type 1, then
            // the type 2 report itself.
            if(mRoleCreateAgain) {
                mRoleCreateAgain =false;
                 GameRoleInfo createInfo=new GameRoleInfo(info);
                createInfo.mDataType=1;
                RequestRole(activity,createInfo);
            }
            RequestRole(activity,info);
        }


        /**
         * Other outcomes are ignored; on a network error the report goes back through
         * submitGameRoleInfo, so its checks and the creation flag are applied again.
         */
        private void RequestRole(final Activity ac,final GameRoleInfo info){
            RequestAction.Request_UpLoadRoleMessage(ac, info, new IRequesCall() {
                @Override
                public void OnApiSuccessCallback(int code, String msg, Map<String, Object> params) {

                }

                @Override
                public void OnApiFailueCallback(int code, String msg, Map<String, Object> params) {

                }

                @Override
                public void OnUnKnowError(String error) {

                }

                @Override
                public void OnNetWorkErrCallback() {
                    submitGameRoleInfo(ac,info);
                }
            });
        }

        public void pay(final Activity activity, final PayParams params,final GameRoleInfo roleinfo){
            // As in login, mAc is set first so that OnPayClose and the status check use this
            // activity.
            mAc=activity;
            if(!mContinue)
            {
                Toast.makeText(activity, ResUtil.GetString(activity,"m9_tip_no_init"),Toast.LENGTH_LONG).show();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean again =false;
                    if(mPayUiControl==null)
                    {
                        // Like the login dialog, the pay dialog is created once; later calls pass
                        // the new params and role to ShowWindow with again true.
                        mPayUiControl=new PayUiControl(activity, ResUtil.GetStyleId(activity,"M9Dialog"),params,roleinfo,M9SDK.this);
                        again=false;
                    }
                    else
                        again=true;

                    mPayUiControl.ShowWindow(again,params,roleinfo);
                }
            });
        }

        public void exit(Activity activity){
            if(!mContinue)
            {
                // The toast prefers the stored activity and falls back to the one passed in.
                Activity ac = mAc==null ? activity : mAc;
                Toast.makeText(ac, ResUtil.GetString(ac,"m9_tip_no_init"),Toast.LENGTH_LONG).show();
                return;
            }
            // Clears the user info and float view before the game is told the exit succeeded; no
            // request is sent.
            ClearCaUserInfo();
            if(mGameCall!=null)
                mGameCall.onExitSuccess();
            else
                mGameLister.onExitSuccess();
        }

    //endregion
    //region Activity 生命周期函数

    public void onCreate(Activity activity){
        // Each lifecycle method only forwards its arguments to the matching PluginManger event.
        PluginManger.GetInstance().EventCreate(activity);
    }

    public void onStart(Activity activity){
        PluginManger.GetInstance().EventStart(activity);
    }

    public void onRestart(Activity activity){
        PluginManger.GetInstance().EventRestart(activity);
    }

    public void onResume(Activity activity){
        PluginManger.GetInstance().EventResume(activity);
    }
    public void onPause(Activity activity){
        PluginManger.GetInstance().EventPause(activity);
    }

    public void onStop(Activity activity){
        PluginManger.GetInstance().EventStop(activity);
    }

    public void onDestroy(Activity activity){
        PluginManger.GetInstance().EventDestroy(activity);
    }

    public void onSaveInstanceState(Bundle bundle){
        PluginManger.GetInstance().EventSaveInstanceState(bundle);
    }

    public void onActivityResult(Activity activity,int requestCode,int resultCode,Intent intent){
        PluginManger.GetInstance().EventActivityResult(activity,requestCode,resultCode,intent);
    }

    public void onNewIntent(Intent intent){
        PluginManger.GetInstance().EventNewIntent(intent);
    }
    //endregion

    //region 游戏Sdk事件回调处理的地方

    @Override
    public void OnLoginSuccess(LoginInfo info) {
        // Login results from the dialog are passed straight to the game.
        if(mGameCall!=null)
            mGameCall.onLoginSuccess(info);
        else
            mGameLister.onLoginSuccess(info);

    }
    @Override
    public void OnReigsterSuccess(LoginInfo info) {
        // Plugins hear of the registration before the game, and only an SdkEventCall game is told.
        PluginManger.GetInstance().EventRegister();
        if(mGameCall!=null)
            mGameCall.onRegisterSuccess(info);
    }
    @Override
    public void OnPayClose(PayParams params) {
        // Plugins receive the order id on every dialog close, whether or not payment happened.
        PluginManger.GetInstance().EventPay(mAc,params.mSdkOrderId);
        if(mOpenPaySuccessEvent)
            onCheckPaySuccess(mAc,params);

    }

    /**
     * Asks the server for the order's status; status 1 reports success to mGameCall only, while
     * other statuses and API failures end the check, and unknown or network errors resend the
     * request immediately with no limit.
     */
    private void onCheckPaySuccess(final Activity ac, final PayParams params){
        RequestAction.Request_CheckPay(mAc, params.mSdkOrderId, new IRequesCall() {
            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                int status=(Integer) data.get("status");
                if(status==1) {
                    if (mGameCall != null)
                        mGameCall.onPaySuccess(params);
                }
            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> params) {

            }

            @Override
            public void OnUnKnowError(String error) {
                onCheckPaySuccess(ac,params);
            }

            @Override
            public void OnNetWorkErrCallback() {
                onCheckPaySuccess(ac,params);
            }
        });
    }

    @Override
    public void OnPaySuccess(PayParams params) {
        // Direct success from the pay dialog, forwarded only to an SdkEventCall game.
        if(mGameCall!=null)
            mGameCall.onPaySuccess(params);
    }
    /**
     * Unlike the game calls above, this does not check mContinue.
     */
    public void showFloatView(Activity activity, boolean isShow){
        if(isShow)
            M9FloatManger.GetInstance(activity).ShowSmallFloatView();
        else
            M9FloatManger.GetInstance(activity).CloseSmallFloatView();
    }

    private void ClearCaUserInfo(){
        // Shared by login, logout and exit to drop the session and hide the float view tied to
        // mAc.
        SdkComm.ReClearUserInfo();
        M9FloatManger.GetInstance(mAc).CloseSmallFloatView();
    }
    //endregion

    //region 杂七杂八的函数

    private void  GetBarHeight(Activity ac){
        // On Android 9 and later the sizes are set later, whenever insets are applied; below that,
        // the top is the status bar height and the bottom is 0 right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ac.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            List<Rect> rects = cutout.getBoundingRects();
                            // A cutout with no bounding rectangles is treated as no cutout, so the
                            // status bar height is used instead.
                            if (rects == null || rects.size() == 0) {
                                SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                                SdkComm.Current_BottomBar = 0;
                            } else {
                                // The safe insets are converted with PixValue.dip before being
                                // stored.
                                SdkComm.Current_TopBar = PixValue.dip.valueOf(cutout.getSafeInsetTop());
                                SdkComm.Current_BottomBar = PixValue.dip.valueOf(cutout.getSafeInsetBottom());
                            }
                        } else {
                            SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                            SdkComm.Current_BottomBar = 0;
                        }
                    } else {
                        SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                        SdkComm.Current_BottomBar = 0;
                    }
                    // The insets are returned unchanged, so the normal inset handling still
                    // happens.
                    return insets;
                }
            });
        } else {
            SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
            SdkComm.Current_BottomBar = 0;
        }
    }
    //endregion
}
