/*
 * Holds what a store query found in two maps keyed by SKU, one of product details and one of owned
 * purchases. A second entry for the same SKU replaces the first, and a lookup of an unknown SKU
 * gives null.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: product details and owned purchases, by SKU.
 */
public class Inventory {

	private Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuDetails.containsKey(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuDetails.put(details.getSku(), details);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		mPurchases.remove(sku);
	}
}
