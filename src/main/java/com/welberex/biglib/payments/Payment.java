/*
 * Plain holder that billing code fills through setters. The product name, billing and type can
 * only be set here and have no getter. The SKU, prices, date, order id and the signed purchase
 * data each have a getter and a setter.
 */
package com.welberex.biglib.payments;

/**
 * What the billing reports about one product: its store details and, when the product is owned,
 * the purchase the store signed.
 */
public class Payment {

	/**
	 * Every field keeps Java's default, null or 0, until its setter runs, so a bare new Payment(),
	 * as PaymentFacade returns before init, reports every value as empty.
	 */
	private String mProductName;
	private String mBilling;
	private String mSku;
	private String mPrice;
	private String mType;
	private String mPriceCurrencyCode;
	/**
	 * Numeric price, held apart from the text price in mPrice, so setting one never changes the
	 * other.
	 */
	private float mPriceAmount;
	private long mDate;
	private String mOrderId;
	private String mGPlayIAPPurchaseData;
	private String mGPlayIAPPurchaseDataSignature;

	public void setProductName(String productName) {
		this.mProductName = productName;
	}

	public void setBilling(String billing) {
		this.mBilling = billing;
	}

	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		this.mSku = sku;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.mPriceCurrencyCode = priceCurrencyCode;
	}

	public float getPriceAmount() {
		return mPriceAmount;
	}

	public void setPriceAmount(float priceAmount) {
		this.mPriceAmount = priceAmount;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		this.mDate = date;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}

	public String getgPlayIAPPurchaseData() {
		return mGPlayIAPPurchaseData;
	}

	public void setgPlayIAPPurchaseData(String purchaseData) {
		this.mGPlayIAPPurchaseData = purchaseData;
	}

	public String getgPlayIAPPurchaseDataSignature() {
		return mGPlayIAPPurchaseDataSignature;
	}

	public void setgPlayIAPPurchaseDataSignature(String signature) {
		this.mGPlayIAPPurchaseDataSignature = signature;
	}
}
