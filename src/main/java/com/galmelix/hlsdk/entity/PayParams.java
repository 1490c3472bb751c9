package com.galmelix.hlsdk.entity;

public class PayParams {
	public String mCpOrderId;
	public String mGoodsId;
	public String mGoodsName;
	public String mGoodsDesc;
	/**
	 * Amount in yuan, shown with two decimals, so 6 becomes "6.00".
	 */
	public double mPayMoney;
	/**
	 * 2 when the wx option is checked, otherwise 1.
	 */
	public int mPayType;
	public String mCpExt;
	/** The server's order number (hl_bill_no), set when the order is created. */
	public String mSdkOrderId;
}
