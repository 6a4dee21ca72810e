package com.welberex.biglib.payments;

import android.content.Context;

import com.welberex.PublicKeyExtractor;

import java.util.ArrayList;

/**
 * The products on sale and the store's public key that their purchases are checked against.
 */
public class BillingConf {

	private ArrayList<ProductInfo> mProducts;

	private String mPublicKey;

	public BillingConf(Context context, ArrayList<ProductInfo> products) {
		mProducts = products;
		mPublicKey = PublicKeyExtractor.getPublicKey(context);
	}

	public ArrayList<ProductInfo> getProducts() {
		return mProducts;
	}

	public String getPublicKey() {
		return mPublicKey;
	}
}
