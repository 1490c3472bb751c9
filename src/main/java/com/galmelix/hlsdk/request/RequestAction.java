/*
 * Sends the SDK's account, captcha, real-name, customer-service, role-upload, payment and
 * order-status requests to the server. Each public method checks the Activity, has ParamsFor build
 * the parameter string, appends an endpoint path to SdkComm.ServerUrl, and hands both to the
 * single private dispatcher Receive_Request. The dispatcher may show a shared loading dialog, then
 * runs ReqTool.DoRequest inside the SDK's own AsyncTask. It then hides the dialog and passes the
 * NetResult to one of four IRequesCall methods according to its type. None of the methods returns
 * a result; outcomes reach the caller only through the callback.
 */
package com.galmelix.hlsdk.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.ui.RequestUiDialogControl;
import com.galmelix.hlsdk.util.AsyncTask;

import java.util.Locale;

/**
 * Static-only entry point for every server request; no instance is ever created or needed.
 */
public class RequestAction {

    /**
     * These four statics are overwritten at the start of every dispatch, so they only ever
     * describe the most recent request, even while earlier ones are still running.
     */
    private static Activity mAc;
    private static String mUrl;
    private static String mParams;
    private static IRequesCall mCall;

    /**
     * Activation goes out with openDialog false, so no loading dialog is shown for it.
     */
    public static void Request_Active(Activity ac, IRequesCall call) {
        // Every public method reports a null activity by calling the callback directly, so in that
        // case the callback itself must be non-null, although the dispatcher tolerates a null
        // callback.
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildActive_Params(ac);
        String url = SdkComm.ServerUrl + "/api/android/activate.do";

        Receive_Request(ac, url, params, call, false);
    }

    /**
     * 请求登录接口
     *
     * @param ac
     * @param phone
     * @param pws
     * @param call
     */
    public static void Request_Login(Activity ac, String phone, String pws, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildLogin_Params(ac, phone, pws);
        // login.do is also the endpoint for phone registration and normal registration; the three
        // requests differ only in the parameter string ParamsFor builds.
        String url = SdkComm.ServerUrl + "/api/android/login.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 手机注册获取验证码
     *
     * @param ac
     * @param phone
     * @param call
     */
    public static void Request_RegsterGetCode(Activity ac, String phone, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildRegisterCode_Params(ac, phone);
        // sendCaptcha.do serves every verification-code request here: registration, password
        // recovery, binding and phone reset. Which flow applies is carried only by the ParamsFor
        // builder used.
        String url = SdkComm.ServerUrl + "/api/android/sendCaptcha.do";
        Receive_Request(ac, url, params, call, true);
    }


    /**
     * 手机注册
     *
     * @param ac
     * @param phone
     * @param pwd
     * @param code
     * @param call
     */
    public static void Request_PhoneRegister(Activity ac, String phone, String pwd, String code, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildRegisterPhone_Params(ac, phone, pwd, code);
        String url = SdkComm.ServerUrl + "/api/android/login.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 用户注册
     *
     * @param ac
     * @param username
     * @param pwd
     * @param call
     */
    public static void Request_NormalRegister(Activity ac, String username, String pwd, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildRegisterNormal_Params(ac, username, pwd);
        String url = SdkComm.ServerUrl + "/api/android/login.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 手机找回密码获取验证码
     *
     * @param ac
     * @param phone
     * @param call
     */
    public static void Request_FindGetCode(Activity ac, String phone, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildFindPwdCode_Params(ac, phone);
        String url = SdkComm.ServerUrl + "/api/android/sendCaptcha.do";
        Receive_Request(ac, url, params, call, true);
    }


    /**
     * 手机找回密码
     *
     * @param ac
     * @param phone
     * @param newPwd
     * @param code
     * @param call
     */
    public static void Request_FindPwdByPhone(Activity ac, String phone, String newPwd, String code, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildFindPwdPhone_Params(ac, phone, newPwd, code);
        // modifyAccount.do is shared by password recovery, phone binding and both
        // Request_ResetPwdByPhone overloads.
        String url = SdkComm.ServerUrl + "/api/android/modifyAccount.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 游客登录
     *
     * @param ac
     * @param call
     */
    public static void Request_GuestLogin(Activity ac, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildGuest_Params(ac);
        String url = SdkComm.ServerUrl + "/api/android/guest.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 获取基本账户信息
     *
     * @param ac
     * @param baseAcId
     * @param call
     */
    public static void Request_BaseUserInfo(Activity ac, String baseAcId, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildBaseUserInfo_Params(ac, baseAcId);
        String url = SdkComm.ServerUrl + "/api/android/accountBaseInfo.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 正常用户绑定-获取验证码
     *
     * @param ac
     * @param username
     * @param phone
     * @param call
     */
    public static void Request_BindCode(Activity ac, String username, String phone, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildBindCode_Params(ac, username, phone);
        String url = SdkComm.ServerUrl + "/api/android/sendCaptcha.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * 账号绑定手机号码
     *
     * @param ac
     * @param username
     * @param phone
     * @param code
     * @param call
     */
    public static void Request_Bind(Activity ac, String username, String phone, String code, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildBind_Params(ac, username, phone, code);
        String url = SdkComm.ServerUrl + "/api/android/modifyAccount.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * Sends the account id, name and ID-card number to verifyIdCard.do with the loading dialog
     * shown.
     */
    public static void Request_Real(Activity ac, String baseId, String name, String idcard, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildReal_Params(ac, baseId, name, idcard);
        String url = SdkComm.ServerUrl + "/api/android/verifyIdCard.do";
        Receive_Request(ac, url, params, call, true);
    }


    /**
     * 重置手机号-获取验证码
     *
     * @param ac
     * @param username
     * @param phone
     * @param call
     */
    public static void Request_ResetCode(Activity ac, String username, String phone, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildResetPhoneCode_Params(ac, username, phone);
        String url = SdkComm.ServerUrl + "/api/android/sendCaptcha.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * Five-string overload: username, new password, phone and verification code, so the password
     * is reset through a phone code.
     */
    public static void Request_ResetPwdByPhone(Activity ac, String username, String pwd, String phone, String code, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildResetPhone_Params(ac, username, pwd, phone, code);
        String url = SdkComm.ServerUrl + "/api/android/modifyAccount.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * Four-string overload with the same name: Java picks it by argument count, and it changes the
     * password using the old and new password instead of a code.
     */
    public static void Request_ResetPwdByPhone(Activity ac, String username, String oldPwd, String newPwd, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildResetPwd_Params(ac, username, oldPwd, newPwd);
        String url = SdkComm.ServerUrl + "/api/android/modifyAccount.do";
        Receive_Request(ac, url, params, call, true);
    }

    /**
     * Customer-service lookup at kf.do runs with openDialog false, without the loading dialog.
     */
    public static void Request_GetCustomer(Activity ac, IRequesCall call) {
        if (ac == null) {
            call.OnUnKnowError("参数未传递正确");
            return;
        }
        String params = ParamsFor.BuildGetCustomer_Params(ac);
        String url = SdkComm.ServerUrl + "/api/android/kf.do";
        Receive_Request(ac, url, params, call, false);
    }

    /**
     * 上传游戏信息
     *
     * @param ac
     * @param dataBean
     * @param callBack
     */
    public static void Request_UpLoadRoleMessage(Activity ac, GameRoleInfo dataBean, IRequesCall callBack) {
        if (ac == null) {
            callBack.OnUnKnowError("参数未传递正确");
            return;
        }

        // Numeric fields are turned into strings by concatenation, so a role level of 35 is sent
        // as "35". The account id is not a parameter: it is read from SdkComm.Current_AccoutId at
        // call time. dataBean is dereferenced here without a check, so it must be non-null.
        String params = ParamsFor.Build_UpdateRoleMessage(ac, dataBean.mDataType + "",
                dataBean.mRoleId,
                dataBean.mServerId + "",
                SdkComm.Current_AccoutId,
                dataBean.mRoleName,
                dataBean.mRoleLevel + "",
                dataBean.mVipLevel + "");

        String url = SdkComm.ServerUrl + "/api/android/updateRole.do";
        // The role upload runs without the loading dialog.
        Receive_Request(ac, url, params, callBack, false);
    }

    /**
     * 支付创建订单
     *
     * @param ac
     * @param baseId
     * @param mPayParam
     * @param mGameRoleInfo
     * @param callBack
     */
    public static void Request_Pay(Activity ac, String baseId, PayParams mPayParam, GameRoleInfo mGameRoleInfo, IRequesCall callBack) {
        // Only the activity is checked; mGameRoleInfo and mPayParam are dereferenced while the
        // parameters are built, so both must be non-null.
        if (ac == null) {
            callBack.OnUnKnowError("参数未传递正确");
            return;
        }

        // The amount is formatted to two decimal places with a dot whatever the device's locale,
        // so 6.0 becomes "6.00" and 6.005 is rounded by String.format. "AES" is passed to the
        // builder as the last argument.
        String params = ParamsFor.Build_Pay(ac,
                mGameRoleInfo.mRoleId + "",
                mGameRoleInfo.mServerId + "",
                baseId,
                mGameRoleInfo.mRoleName,
                mGameRoleInfo.mRoleLevel + "",
                mPayParam.mPayType + "",
                String.format(Locale.US, "%.2f", mPayParam.mPayMoney),
                mPayParam.mGoodsId,
                mPayParam.mGoodsName,
                mPayParam.mGoodsDesc,
                mPayParam.mCpOrderId,
                mPayParam.mCpExt, "AES");


        String url = SdkComm.ServerUrl + "/api/android/payRequest.do";
        // Order creation shows the loading dialog until the server answers.
        Receive_Request(ac, url, params, callBack, true);
    }

    /**
     * 查询
     *
     * @param ac
     * @param orderId
     * @param callBack
     */
    public static void Request_CheckPay(Activity ac, String orderId, IRequesCall callBack) {
        if (ac == null) {
            callBack.OnUnKnowError("参数未传递正确");
            return;
        }
        // The status query runs without the loading dialog.
        String params = ParamsFor.Build_CheckOrder(ac, orderId);

        String url = SdkComm.ServerUrl + "/api/android/checkOrderStatus.do";
        Receive_Request(ac, url, params, callBack, false);
    }

    /**
     * 发起请求接口封装
     *
     * @param ac
     * @param url
     * @param params
     * @param call
     * @param openDialog
     */
    private static void Receive_Request(final Activity ac, final String url, final String params, IRequesCall call, final boolean openDialog) {
        // Recorded before any work starts, so even a request that fails later has already replaced
        // the previous values.
        RequestAction.mAc = ac;
        RequestAction.mUrl = url;
        RequestAction.mParams = params;
        RequestAction.mCall = call;

        // The no-argument Handler binds to the Looper of the calling thread, so the dispatcher
        // must be entered from a thread with a Looper, normally the UI thread. HideLoading then
        // always runs on that thread.
        final Handler diaHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RequestUiDialogControl.getInstance().HideLoading();
            }
        };

        // Show and hide are paired on the same flag, so a request sent with openDialog false never
        // touches the shared dialog, not even one that another request has opened.
        if (openDialog) {
            RequestUiDialogControl.getInstance().ShowLoading(ac);

        }

        // Each dispatch creates and executes its own task, so concurrent requests are not queued
        // or merged here.
        new AsyncTask<NetResult>() {
            @Override
            public Activity GetOwnerActivity() {
                // The task is given the requesting activity as its owner.
                return ac;
            }

            @Override
            protected NetResult DoInBackground() {
                // The HTTP exchange and its classification into a NetResult happen inside
                // ReqTool.DoRequest; this task only carries the result.
                return ReqTool.DoRequest(ac, url, params);
            }

            @Override
            protected void OnPostExecute(NetResult result) {

                // The hide request is posted through the handler instead of being called directly,
                // so the dialog is dismissed on the handler's thread whatever thread OnPostExecute
                // runs on.
                if (openDialog) {
                    diaHandle.sendMessage(new Message());
                }

                // The dialog is hidden before this null check, so a request sent without a
                // callback still clears its loading dialog, and its result is simply dropped.
                if (call != null) {
                    // Success and ErrorApiCode both pass the server code, message and mTurnValue,
                    // and differ only in which callback receives them. NetError passes nothing.
                    // ApiExcetipn passes only the message, to the same OnUnKnowError used for the
                    // null-activity check.
                    switch (result.mType) {
                        case ApiExcetipn: {
                            call.OnUnKnowError(result.msg);
                            break;
                        }
                        case Success: {
                            call.OnApiSuccessCallback(result.mCode, result.msg, result.mTurnValue);
                            break;
                        }
                        case NetError: {
                            call.OnNetWorkErrCallback();
                            break;
                        }
                        case ErrorApiCode: {
                            call.OnApiFailueCallback(result.mCode, result.msg, result.mTurnValue);
                            break;
                        }
                    }
                }
            }
        }.execute();

    }

}
