/*
 * Builds the form-encoded POST body for each account, role, payment and order request. Every
 * builder creates a fresh map, fills in the shared app and device fields through BuildCommParams,
 * adds its own action and arguments, then passes the map to GetUrlStr. GetUrlStr signs the flat
 * map with BuildSign, turns it into JSON, and wraps it with a version tag and the signature as
 * three form fields. Shared fields go in first, so a builder's own put of the same key would
 * replace them; no builder here reuses a shared key. SdkComm's static values are read on every
 * call, so each body uses the values current at that moment.
 */
package com.galmelix.hlsdk.request;

import android.content.Context;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.util.DeviceUtil;
import com.galmelix.hlsdk.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class ParamsFor {
	
	/**
	 * 激活参数
	 * @param context
	 * @return
	 */
	public static String BuildActive_Params(Context context) {
		// No action key is added here, unlike the login, registration and phone builders;
		// BuildBaseUserInfo, BuildReal, BuildGetCustomer, Build_UpdateRoleMessage, Build_Pay and
		// Build_CheckOrder likewise send no action.
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		return GetUrlStr(context, params);
	}
	
	public static String BuildLogin_Params(Context context, 
			String userName, String password) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "login");
		params.put("account_name", userName);
		// The password goes into the signed JSON as given; no hashing happens in this class.
		params.put("pwd", password);
		
		return GetUrlStr(context, params);
	}
	
	/**
	 * 注册获取验证码参数
	 * @param context
	 * @param phone
	 * @return
	 */
	public static String BuildRegisterCode_Params(Context context, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "reg_mobile_code");
		// account_name is sent as an empty string rather than left out, so the key is present in
		// both the signed text and the JSON data.
		params.put("account_name", "");
		params.put("mobile", phone);
		return GetUrlStr(context, params);
	}
	
	/**
	 * 注册手机参数
	 * @param context
	 * @param userName
	 * @param passWord
	 * @param code
	 * @return
	 */
	
	public static String BuildRegisterPhone_Params(Context context,
			String userName, String passWord,  String code) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "mobile_reg");
		params.put("account_name", userName);
		params.put("pwd", passWord);
		params.put("verify_code", code);
		return GetUrlStr(context, params);
	}
	
	public static String BuildRegisterNormal_Params(Context context,
			String userName, String passWord) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "new_account");
		params.put("account_name", userName);
		params.put("pwd", passWord);
		return GetUrlStr(context, params);
	}
	
	public static String BuildFindPwdCode_Params(Context context, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "forget_mobile_code");
		params.put("mobile", phone);
		// Same empty account_name as in the registration code request, because only the phone
		// number identifies the account here.
		params.put("account_name", "");
		return GetUrlStr(context, params);
	}
	
	public static String BuildFindPwdPhone_Params(Context context,
			String phone, String newPwd, String code) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "forget_pwd");
		params.put("mobile", phone);
		// account_name is again sent empty, so this reset goes by mobile and verify_code alone.
		params.put("account_name", "");
		params.put("new_pwd", newPwd);
		params.put("verify_code", code);
		return GetUrlStr(context, params);
	}
	
	public static String BuildGuest_Params(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("action", "new_guest");
		return GetUrlStr(context, params);
	}
	
	public static String BuildBaseUserInfo_Params(Context context, String accountid) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_id", accountid);
		return GetUrlStr(context, params);
	}
	
	public static String BuildBindCode_Params(Context context, String userName, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_name", userName);
		params.put("mobile", phone);
		params.put("action", "bind_mobile_code");
		return GetUrlStr(context, params);
	}
	
	public static String BuildBind_Params(Context context, String userName, String phone,
			String code) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_name", userName);
		params.put("mobile", phone);
		params.put("verify_code", code);
		params.put("action", "bind_mobile");
		return GetUrlStr(context, params);
	}
	
	public static String BuildReal_Params(Context context, String accountId,
			String peopleName, String idCard) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_id", accountId);
		params.put("true_name", peopleName);
		params.put("account_idcard", idCard);
		return GetUrlStr(context, params);
	}
	
	public static String BuildResetPhoneCode_Params(Context context, String userName, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_name", userName);
		params.put("mobile", phone);
		params.put("action", "find_pwd_code");
		
		return GetUrlStr(context, params);
	}
	
	public static String BuildResetPhone_Params(Context context, String userName, 
			String newPwd, String phone, String code) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_name", userName);
		params.put("mobile", phone);
		params.put("new_pwd", newPwd);
		params.put("verify_code", code);
		params.put("action", "find_pwd");

		return GetUrlStr(context, params);
	}
	
	public static String BuildResetPwd_Params(Context context, String userName, 
			String oldPwd, String newPwd) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("account_name", userName);
		// The old password goes under the key password, while login and registration use pwd.
		params.put("password", oldPwd);
		params.put("new_pwd", newPwd);
		params.put("action", "change_pwd");

		return GetUrlStr(context, params);
	}
	
	public static String BuildGetCustomer_Params(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		return GetUrlStr(context, params);
	}
	
	public static String Build_UpdateRoleMessage(Context context,
			String dataType, String rid, String sid, String accountid,
			String roleName, String roleLevel, String vipLevel) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("data_type", dataType);
		params.put("role_id", rid);
		params.put("server_id", sid);
		params.put("account_id", accountid);
		// Null optional fields become empty strings because the two encodings treat null
		// differently: BuildSign would append the text null, while the JSON built from the map
		// leaves the key out.
		params.put("role_name", (roleName==null?"":roleName));
		params.put("role_level", (roleLevel==null?"":roleLevel));
		params.put("vip_level", (vipLevel==null?"":vipLevel));
		
		return GetUrlStr(context, params);
	}
	
	public static String Build_Pay(Context context, String rid, String sid,
			String accountId, String roleName, String roleLevel,
			String payType, String money, String goodsId, 
			String goodsName, String desc, String cpOrderId, 
			String ext, String encType) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("role_id", rid);
		params.put("server_id", sid);
		params.put("account_id", accountId);
		params.put("role_name", (roleName==null?"":roleName));
		params.put("role_level", (roleLevel==null?"":roleLevel));
		
		params.put("pay_type", payType);
		params.put("pay_money", money);
		// Optional goods and extension fields get the same null-to-empty treatment; role, server,
		// account, pay type, money, order and encryption values are put unchanged.
		params.put("goods_id", (goodsId==null?"":goodsId));
		params.put("goods_name", (goodsName==null?"":goodsName));
		params.put("goods_desc", (desc==null?"":desc));
		params.put("cp_order_id", cpOrderId);
		params.put("cp_ext", (ext==null?"":ext));
		params.put("enc_type", encType);
		
		return GetUrlStr(context, params);
	}
	
	public static String Build_CheckOrder(Context context, String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		BuildCommParams(context, params);
		
		params.put("hl_bill_no", orderId);
		return GetUrlStr(context, params);
	}
	
	private static void BuildCommParams(Context context, Map<String, String> params)
	{
		// With a null map or context nothing is added, and the builders still go on to sign and
		// encode whatever their map holds.
		if(params==null || context==null)
			return;

		// Seconds since the epoch, e.g. 1700000000123 ms divided by 1000 gives 1700000000.
		params.put("req_time", ((int)(System.currentTimeMillis()/1000))+"");
		params.put("app_id", SdkComm.Appid);
		params.put("game_id", (SdkComm.GameId + ""));
		params.put("platform_id", (SdkComm.PlatformId + ""));
		params.put("channel_id", (SdkComm.ChannelId + ""));
		params.put("imei", DeviceUtil.GetImei(context));
		params.put("oaid", (SdkComm.Current_Oaid));
		params.put("android_id", (DeviceUtil.GetAndroidId(context)));
		params.put("fac_no", DeviceUtil.GetFacNo(context));
		params.put("pkg_name", Utils.GetPackageName(context));
		params.put("devc_info", DeviceUtil.GetDeviceInfo(context));
		params.put("os_ver", DeviceUtil.GetDeviceVer(context));
		params.put("pkg_ver", Utils.GetPackageVer(context));
		params.put("mac", DeviceUtil.GetMacAddress(context));
	}
	
	/**
	 * Returns an empty string when Appkey is empty; otherwise joins key=value for every entry in
	 * ascending key order with no separator between pairs, appends Appkey and a fixed string, and
	 * lowercases the MD5 result. Example: {app_id=7, action=login} with Appkey K gives
	 * action=loginapp_id=7K followed by the fixed string.
	 */
	private static String BuildSign(Map<String,String> params) 
	{
		String sign =  "";
		// Appkey must not be null, since equals is called on it; when it is empty the sign field
		// is still sent, just empty.
		if (!SdkComm.Appkey.equals("")) {
			StringBuffer sb = new StringBuffer();
			// Sorting the keys in a TreeSet gives an order that does not depend on HashMap
			// iteration, so the same map always yields the same signed text.
			TreeSet<String> treeSet = new TreeSet<String>(params.keySet());
			Iterator<String> sortedIt = treeSet.iterator();
		    while(sortedIt.hasNext()) 
		    {
		    	String key = sortedIt.next();
		    	sb.append(key);
		    	sb.append("=");
		    	// Values go in raw, before any JSON or URL encoding, so the signature covers the
		    	// unencoded values.
		    	sb.append(params.get(key));
		    }
			//2.   将组成的集合参数转换为key=value拼接string
		    sb.append(SdkComm.Appkey);
		    // This fixed string is part of the signed text after Appkey, so changing it changes
		    // every signature.
		    sb.append("SIGN_SALT_PLACEHOLDER");
		    //3.   将string进行MD5加密
		    sign =  (Utils.GetMd5(sb.toString())).toLowerCase();
		}
		return sign;
	}
	
	/**
	 * Produces a body of the form ver=...&data=...&sign=...; the order of the three fields follows
	 * HashMap iteration and is not set by this code.
	 */
	private static String GetUrlStr(Context context, Map<String, String> baseParams) {
		
		String turnStr = "";
		
		// The signature comes from the raw map before JSON conversion, so it covers neither ver
		// nor the encoded data.
		String sign = BuildSign(baseParams);
		
		
		Map<String, String> finalMap = new HashMap<String, String>();
		try {
			finalMap.put("ver", "1.0.0");
			
			JSONObject jobj = new JSONObject(baseParams);
			String jstr = jobj.toString();
			// The JSON text is URL-encoded here and every value is encoded again in the loop
			// below, so data is encoded twice: an opening brace becomes %7B and then %257B.
			jstr = URLEncoder.encode(jstr, "UTF-8");
			finalMap.put("data", jstr);
			
			finalMap.put("sign", sign);
		}
		catch(Exception ex)
		{
			// If JSON conversion or encoding fails, finalMap holds only ver, and the body is built
			// without data or sign.
			M9Log.e("GetUrlStr error:" + ex.getMessage(), ex);
		}
		
		StringBuffer buff = new StringBuffer();
		try{
			for (Map.Entry<String, String> entry : finalMap.entrySet()) { 
				   
				// Each value is encoded with URLEncoder, so spaces become plus signs and reserved
				// characters become percent escapes.
				String entryVal = URLEncoder.encode(entry.getValue(), "utf-8");
			    buff.append(entry.getKey());
			    buff.append("=");
			    buff.append(entryVal);
			    buff.append("&");
			}
			// Removes the trailing ampersand; the size check guards against deleting from an empty
			// buffer.
			if (finalMap.size()>0)
				buff.deleteCharAt(buff.length()-1);
			// If encoding fails inside the loop, turnStr stays empty and an empty string is
			// returned.
			turnStr = buff.toString();
		}
		catch(Exception ex)
		{
			M9Log.e("getBuffer error:" + ex.getMessage(), ex);
		}
		
		return turnStr;
	}
}
