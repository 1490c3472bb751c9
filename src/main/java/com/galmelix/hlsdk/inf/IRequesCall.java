/*
 * Outcome of a server request: API success or failure with code, message and fields, an unknown
 * error, or a network error.
 */
package com.galmelix.hlsdk.inf;

import java.util.Map;

public interface IRequesCall {
	void OnApiSuccessCallback(int code, String msg, Map<String, Object> params);

	void OnApiFailueCallback(int code, String msg, Map<String, Object> params);

	void OnUnKnowError(String error);

	void OnNetWorkErrCallback();
}
