/*
 * Parses one purchase record from the store's JSON into fields, and keeps the exact JSON text and
 * the signature beside them.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its data (JSON) and the store's signature of that data.
 */
public class Purchase {

	private String mOriginalJson;
	private String mSignature;
	private String mOrderId;
	private String mSku;
	private long mPurchaseTime;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String json, String signature) throws JSONException {
		mOriginalJson = json;
		mSignature = signature;
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		// productId is the only required key: without it getString throws JSONException and no
		// Purchase is built, while every other key falls back to an empty string or 0 when absent.
		mSku = o.getString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		// An absent purchaseState reads as 0, which the getter's list of states gives as
		// purchased.
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}
}
