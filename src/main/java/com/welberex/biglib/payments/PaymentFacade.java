package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.biglib.payments.googleplay.iabhelper.PlayBillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game's one way into billing. setProducts names the products (a product's name is its store
 * SKU), init starts the store's billing, and every result reaches the listener given to init.
 * Calls made before init do nothing.
 */
public class PaymentFacade {

	private static final String TAG = "PaymentFacade";

	private static BillingConf sConf;

	private static BillingHelper sHelper;

	/** Kept for a helper made later by init. */
	private static boolean sEnableValidator = false;

	public static void setProducts(Activity activity, String[] productIds) {
		ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
		for (String id : productIds) {
			ProductInfo product = new ProductInfo();
			product.setName(id);
			product.setSku(id);
			products.add(product);
		}
		sConf = new BillingConf(activity, products);
	}

	public static void init(Activity activity, PaymentListener listener) {
		sHelper = new PlayBillingHelper(activity, listener, sConf);
		sHelper.setEnableValidator(sEnableValidator);
	}

	public static void enableDebugLogging() {
		if (sHelper != null) {
			sHelper.enableDebugLogging();
		}
	}

	public static void setEnableValidator(boolean enableValidator) {
		sEnableValidator = enableValidator;
		if (sHelper != null) {
			sHelper.setEnableValidator(enableValidator);
		}
	}

	public static void makePayment(String productName) {
		if (sHelper != null) {
			sHelper.makePayment(findProduct(productName));
		}
	}

	public static void restorePurchases() {
		if (sHelper != null) {
			sHelper.restorePurchases();
		}
	}

	/**
	 * @param purchaseData the store's purchase data (JSON), which names the product by "productId"
	 */
	public static void consumePurchase(String purchaseData) {
		ProductInfo product = findPurchased(purchaseData);
		if (product != null) {
			sHelper.consumePurchase(product);
		}
	}

	public static void trackPurchase(String purchaseData) {
		ProductInfo product = findPurchased(purchaseData);
		if (product != null) {
			sHelper.trackPurchase(product);
		}
	}

	public static ArrayList<ProductInfo> getProducts() {
		return sConf != null ? sConf.getProducts() : new ArrayList<ProductInfo>();
	}

	public static Payment getProductInfo(String productName) {
		return sHelper != null ? sHelper.getPaymentInfo(findProduct(productName)) : new Payment();
	}

	public static Bundle getPurchaseBundle(Payment payment) {
		return sHelper != null ? sHelper.getPurchaseBundle(payment) : new Bundle();
	}

	public static String getBillingId(Activity activity) {
		return PlayBillingHelper.getBillingId();
	}

	public static void handlePayResponse(Intent data, int requestCode, int resultCode) {
		if (sHelper != null) {
			sHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Releases the store's billing. The helper stays, so later calls reach it and fail there.
	 */
	public static void destroy(Activity activity) {
		if (sHelper != null) {
			sHelper.internalDestroy(activity);
		}
	}

	/**
	 * A name the products do not hold gives a product without a SKU, which the billing refuses.
	 */
	private static ProductInfo findProduct(String name) {
		for (ProductInfo product : getProducts()) {
			if (name != null && name.equals(product.getName())) {
				return product;
			}
		}
		ProductInfo unknown = new ProductInfo();
		unknown.setName(name);
		return unknown;
	}

	private static ProductInfo findPurchased(String purchaseData) {
		if (sHelper == null) {
			return null;
		}
		try {
			return findProduct(new JSONObject(purchaseData).optString("productId", null));
		} catch (JSONException e) {
			Log.e(TAG, "Unreadable purchase data", e);
			return null;
		}
	}
}
