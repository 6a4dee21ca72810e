/*
 * Parses one product's listing from its JSON; only productId is required, its absence throwing
 * JSONException, while absent text fields read as empty strings.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them (one JSON object of its details list).
 */
public class SkuDetails {

	private String mSku;
	private String mType;
	private String mPrice;
	private long mPriceAmountMicros;
	private String mPriceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		// The price in millionths of the currency unit, so 1990000 micros is 1.99; when the key is
		// absent it reads as 0.
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
