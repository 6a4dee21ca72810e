/*
 * Holds the state that a store's billing shares: the activity, products, listener and validator
 * flag, each set through a setter. Subclasses implement the purchase, restore, consume, tracking,
 * activity-result and teardown steps and report results through getListener.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A store's billing as PaymentFacade drives it. Results reach the listener.
 */
public abstract class BillingHelper {

	private Activity mActivity;

	/**
	 * Starts empty rather than null, so findProductBySku works before setProducts; setProducts
	 * keeps the list it is given by reference.
	 */
	private ArrayList<ProductInfo> mProducts = new ArrayList<ProductInfo>();

	private PaymentListener mListener;

	/**
	 * When set, purchases are checked by the validation server before they count as paid.
	 */
	private boolean mEnableValidator;

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public ArrayList<ProductInfo> getProducts() {
		return mProducts;
	}

	public void setProducts(ArrayList<ProductInfo> products) {
		this.mProducts = products;
	}

	public PaymentListener getListener() {
		return mListener;
	}

	public void setListener(PaymentListener listener) {
		this.mListener = listener;
	}

	public boolean getEnableValidator() {
		return mEnableValidator;
	}

	public void setEnableValidator(boolean enableValidator) {
		this.mEnableValidator = enableValidator;
	}

	/**
	 * @return the configured product with this SKU, or null
	 */
	public ProductInfo findProductBySku(String sku) {
		// Linear search that returns the first match. A null sku matches nothing, and a product
		// whose own SKU is null never matches, because equals is called on the argument.
		for (ProductInfo product : mProducts) {
			if (sku != null && sku.equals(product.getSku())) {
				return product;
			}
		}
		return null;
	}

	public abstract void enableDebugLogging();

	public abstract void makePayment(ProductInfo product);

	public abstract void restorePurchases();

	protected abstract Payment getPaymentInfo(ProductInfo product);

	protected abstract void consumePurchase(ProductInfo product);

	protected abstract void trackPurchase(ProductInfo product);

	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

	protected abstract void internalDestroy(Activity activity);

	public abstract Bundle getPurchaseBundle(Payment payment);
}
