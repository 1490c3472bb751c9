/*
 * Sends a prebuilt form body to a URL by POST and turns the JSON reply into a NetResult. DoRequest
 * makes up to three attempts, but repeats only on NetError, meaning a non-200 status; exceptions
 * and API codes end the loop at once. Each attempt opens its own connection with 15-second
 * timeouts and disconnects in finally.
 */
package com.galmelix.hlsdk.request;

import android.content.Context;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.request.NetResult.ResultType;
import com.galmelix.hlsdk.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ReqTool {
	public static NetResult DoRequest(Context context, String url, String params) {

		int retryTime = 0;
		NetResult result = new NetResult();
		// Example: two 500 replies then a 200 with code 0 return Success on the third attempt;
		// three non-200 replies return the last NetError.
		while (retryTime < 3) {
			retryTime++;
			result = DoRequestNoException(context, url, params);
			if (result.mType != NetResult.ResultType.NetError)
				break;
		}

		return result;
	}
	
	private static NetResult DoRequestNoException(Context context, String inurl, String params) {
		
		// request body carries passwords and verify codes, so only the url is logged
		M9Log.i("http_request url:" + inurl);
		
		NetResult result = new NetResult();

		HttpURLConnection httpConn = null;
		String ret = "";
		try {

			URL url = new URL(inurl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(15 * 1000);
			httpConn.setReadTimeout(15 * 1000);
			httpConn.setUseCaches(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// After URL encoding the body is ASCII, so the default charset used by getBytes does
			// not alter it.
			byte[] b = params.getBytes();
			OutputStream os = httpConn.getOutputStream();
			os.write(b);
			os.flush();
			os.close();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
				InputStream is = httpConn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				StringBuffer reBuf = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null)
					reBuf.append(line);

				ret = reBuf.toString();
				reader.close();
				is.close();

				Map<String, Object> turnData = Utils
						.GetMapForJsonString(ret);
				int code = -1;
				String msg = "未知错误,请联系客服";

				if (turnData != null && turnData.containsKey("code"))
					code = (Integer) turnData.get("code");

				if (turnData != null && turnData.containsKey("msg")) {
					if (turnData.get("msg") instanceof String)
						msg = (String) turnData.get("msg");
					else
						msg = turnData.get("msg").toString();
				}

				result.msg = msg;
				result.mTurnValue = turnData;
				result.mCode = code;

				// Only code 0 counts as success; a missing code keeps -1 and gives ErrorApiCode
				// with the default message.
				if (code == 0)
					result.mType = ResultType.Success;
				else
					result.mType = ResultType.ErrorApiCode;
			} else
				result.mType = ResultType.NetError;
		}
		catch (Exception ex) {
			result.mType = ResultType.ApiExcetipn;
			M9Log.e("http error:" + ex.getMessage(), ex);
		}
		finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
		
		// ret stays empty unless a 200 reply was read.
		M9Log.i("http_response" + ret);

		return result;
	}
}
