/*
 * Checks the wire format built by ParamsFor and the result types ReqTool.DoRequest derives from
 * replies. The first test decodes a form body by hand and recomputes the MD5 sign. The second
 * sends real requests to the local server and checks for Success, ErrorApiCode, a sign error,
 * NetError and ApiExcetipn.
 */
package com.galmelix.hlsdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmelix.hlsdk.SdkTestBase;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.stubs.SdkServer;
import com.galmelix.hlsdk.util.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RequestRulesTest extends SdkTestBase {

	private static Map<String, String> Form(String body) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			// Splits on the first "=" only and decodes each value once. A pair without "=" would
			// make kv[1] throw.
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	@Test
	public void formBodyCarriesTwiceEncodedDataAndItsSign() throws Exception {
		SdkComm.InitBaseParamss(ac, SdkServer.APP_ID, "key9");
		Map<String, String> form = Form(ParamsFor.BuildLogin_Params(ac, "user01", "p&=% 1"));
		assertEquals(Set.of("ver", "data", "sign"), form.keySet());
		assertEquals("1.0.0", form.get("ver"));
		// data is decoded a second time, which shows it was URL-encoded twice. The password's &,
		// =, % and space still come through unchanged.
		JSONObject data = new JSONObject(URLDecoder.decode(form.get("data"), "UTF-8"));
		assertEquals("login", data.getString("action"));
		assertEquals("p&=% 1", data.getString("pwd"));
		assertEquals(SdkServer.APP_ID, data.getString("app_id"));
		StringBuilder signed = new StringBuilder();
		// The sign input is every data key in sorted order written as key=value with no separator,
		// then the app key and the fixed suffix. For example, keys a=1 and b=2 with key "key9"
		// give "a=1b=2key9" followed by the suffix.
		for (String key : SortedKeys(data))
			signed.append(key).append('=').append(data.getString(key));
		signed.append("key9").append("SIGN_SALT_PLACEHOLDER");
		assertEquals(Utils.GetMd5(signed.toString()), form.get("sign"));

		SdkComm.Appkey = "";
		// With an empty app key the sign field is empty.
		assertEquals("", Form(ParamsFor.BuildGuest_Params(ac)).get("sign"));
	}

	private static Set<String> SortedKeys(JSONObject json) {
		Set<String> keys = new TreeSet<>();
		// TreeSet orders the keys by natural String order, which is the order the sign is built
		// in.
		json.keys().forEachRemaining(keys::add);
		return keys;
	}

	@Test
	public void replySetsTheResultType() {
		SdkComm.InitBaseParamss(ac, SdkServer.APP_ID, SdkServer.APP_KEY);
		String api = SdkComm.ServerUrl + "/api/android/";
		NetResult guest = ReqTool.DoRequest(ac, api + "guest.do", ParamsFor.BuildGuest_Params(ac));
		assertEquals(NetResult.ResultType.Success, guest.mType);
		assertTrue(guest.mTurnValue.get("account_name") instanceof String);

		NetResult wrong = ReqTool.DoRequest(ac, api + "login.do", ParamsFor.BuildLogin_Params(ac, "nobody1", "123456"));
		assertEquals(NetResult.ResultType.ErrorApiCode, wrong.mType);
		assertEquals(1, wrong.mCode);
		assertEquals("账号或密码错误", wrong.msg);

		SdkComm.Appkey = "other_key";
		// An app key that differs from the server's makes the server reply with its sign error.
		NetResult unsigned = ReqTool.DoRequest(ac, api + "guest.do", ParamsFor.BuildGuest_Params(ac));
		assertEquals("签名错误", unsigned.msg);

		// An unknown path yields NetError, and an unreachable port 1 yields ApiExcetipn.
		assertEquals(NetResult.ResultType.NetError, ReqTool.DoRequest(ac, api + "none.do", "").mType);
		assertEquals(NetResult.ResultType.ApiExcetipn, ReqTool.DoRequest(ac, "http://127.0.0.1:1/x", "").mType);
	}
}
