/*
 * Holds one HTTP call's outcome: a result category, the server message and code, and the parsed
 * JSON reply map.
 */
package com.galmelix.hlsdk.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetResult implements Serializable {
	/**
	 * These defaults report a failed call until a reply is parsed.
	 */
	public ResultType mType = ResultType.ApiExcetipn;
	public String msg = "";
	public int mCode = -1;
	Map<String, Object> mTurnValue = new HashMap<String, Object>();
	
	public enum ResultType {
		Success(1),
		NetError(2),
		ApiExcetipn(3),
		ErrorApiCode(4);
		
		private int mId;
		private ResultType(int id) {
			mId = id;
		}
	}
}
