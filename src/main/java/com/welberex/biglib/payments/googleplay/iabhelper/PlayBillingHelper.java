/*
 * Runs Google Play in-app billing for the configured products and reports outcomes to a
 * PaymentListener. The constructor starts setup and then queries SKU details for every product
 * SKU. Only after that query succeeds does it store the inventory, mark the helper initialised,
 * start restoring existing purchases and report that init has finished. Purchases go through
 * makePayment, the shared purchase-finished listener and, when enabled, remote validation before a
 * product is marked paid and its purchase is added to the inventory. Restore, consume and revenue
 * tracking all read that inventory, which getPaymentInfo turns into Payment objects.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.BillingConf;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.Payment;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.welberex.biglib.payments.googleplay.PurchaseValidator;

import java.util.ArrayList;
import java.util.List;

public class PlayBillingHelper extends BillingHelper {

	private static final String TAG = "PlayBillingHelper";

	/**
	 * Receives the list built by one pass over all products in validatePaymentsAsync.
	 */
	private interface MultiplePaymentsValidateListener {
		void onPaymentsValidated(ArrayList<Payment> restoredList);
	}

	private String mPublicKey;

	private boolean mInited;

	/**
	 * Product of the most recently started purchase flow. The finished listener falls back to it
	 * when no Purchase is delivered, and it is cleared once a purchase succeeds.
	 */
	private ProductInfo mLastPay;

	/**
	 * Read only in the constructor when the IAB helper is created; later changes go straight to
	 * the helper.
	 */
	private boolean enableDebugLogging = false;

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * Holds SKU details and purchases. The SKU query sets it, every inventory query replaces it,
	 * and purchase and consume update it locally.
	 */
	private Inventory mInventory;
	
	private IabHelper iabHelper = null;

	public PlayBillingHelper(Activity activity, PaymentListener listener,
			BillingConf conf) {
		setActivity(activity);
		setProducts(conf.getProducts());
		setListener(listener);
		mPublicKey = conf.getPublicKey();
		iabHelper = new IabHelper(getActivity(), mPublicKey);
		iabHelper.enableDebugLogging(enableDebugLogging, TAG);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Play Billing Service Connected.");

				// On setup failure the response code is reported and no SKU query runs, so mInited
				// stays false and makePayment refuses with code 3.
				if (result.isFailure()) {
					getListener().onPaymentFacadeInitFailed(
							result.getResponse());
				} else {
					// IAB is set up. Now query the sku details.
					Log.d(TAG, "Setup successful. Querying sku details");			
					iabHelper.querySkuDetailsAsync(PlayBillingHelper.this.getAllSkus(), 
							new IabHelper.QuerySkuDetailsListener() {						
								@Override
								public void onQuerySkuDetailsFinished(IabResult result,
										Inventory inventory) {
									// mInited is set before restorePurchases and the finished
									// callback, so a payment requested from inside
									// onPaymentFacadeInitFinished passes the init check.
									if (result.isSuccess()) {
										mInventory = inventory;
										mInited = true;
										Log.d(TAG, "Billing init finished. Querying inventory.");
										restorePurchases();
										getListener().onPaymentFacadeInitFinished();
									} else {
										// handle failure here
										getListener().onPaymentFacadeInitFailed(
												result.getResponse());									
									}
								}
							});
				}
			}
		});

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					final Purchase purchase) {
				// The product is resolved first so that even a failed flow reports a Payment. It
				// comes from the Purchase's SKU when there is a Purchase, otherwise from mLastPay.
				ProductInfo gPlayProduct = null;
				if (purchase == null) {
					gPlayProduct = mLastPay;
				} else {
					gPlayProduct = findProductBySku(purchase.getSku());
				}
				final Payment paymentResponse = getPaymentInfo(gPlayProduct);
				final ProductInfo productInfo = gPlayProduct;
				if (result.isFailure()) {
					getListener().onCanceled(paymentResponse,
							result.getResponse());
					return;
				}
				// A payload that differs from the product's configured payload, or a SKU that is
				// not among the products, cancels with code -1 before any validation.
				if (!verifyDeveloperPayload(purchase)) {
					getListener().onCanceled(paymentResponse, -1);
					return;
				}
				
				// With validation on, the product is marked paid only in onPurchaseValidated, on
				// the validator's thread. A server error cancels with code 6 and an invalid
				// verdict cancels with -1.
				if (getEnableValidator()) {
					PurchaseValidator.validatePurchase(getActivity(), 
							purchase.getOriginalJson(), purchase.getSignature(), new PurchaseValidator.PurchaseValidatorDelegate() {
								@Override
								public void onPurchaseValidationError(String error, Exception e) {
									Log.e(TAG, "Purchase validation error: " + error, e);
									getListener().onCanceled(paymentResponse, 6);
								}
								
								@Override
								public void onPurchaseValidated(String origJson, String signature) {
									mLastPay = null;
									productInfo.setIsPaid(true);
									// The purchase is added before getPaymentInfo so that the
									// Payment carries its order ID, time, data and signature.
									mInventory.addPurchase(purchase);
									Payment payment = getPaymentInfo(productInfo);
									AnalyticsFacade.trackRevenue(payment.getPriceCurrencyCode(), payment.getPriceAmount());
									getListener().onPurchased(payment);
								}
								
								@Override
								public void onPurchaseInvalidated(String origJson, String signature, String error) {
									getListener().onCanceled(paymentResponse, -1);
								}
							});
				} else {
					// Without validation, revenue is not tracked here; consumePurchase and
					// trackPurchase track it, and they do so only when the validator is off.
					mLastPay = null;
					productInfo.setIsPaid(true);
					mInventory.addPurchase(purchase);
					Payment payment = getPaymentInfo(productInfo);
					getListener().onPurchased(payment);					
				}
			}
		};
	}

	/**
	 * Keeps product order and duplicates; a product with a null SKU adds null to the list.
	 */
	private List<String> getAllSkus() {
		List<String> skus = new ArrayList<String>();
		for (ProductInfo pi : getProducts()) {
			skus.add(pi.getSku());
		}
		return skus;
	}

	/**
	 * Queries owned purchases for all SKUs. A query failure, or an exception while starting the
	 * query, reports an empty restored list; otherwise the list comes from validatePaymentsAsync.
	 */
	public void restorePurchases() {
		try {
			iabHelper.queryInventoryAsync(true, getAllSkus(), new IabHelper.QueryInventoryFinishedListener() {					
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					// Stored before the result check, so a failed query also replaces mInventory
					// with whatever inventory it passed back.
					mInventory = inventory;
					if (result.isFailure()) {
						Log.e(TAG, "Failed to query inventory " + result);
						getListener().onRestored(new ArrayList<Payment>());
					} else {
						Log.d(TAG, "Query inventory was succesful");
						validatePaymentsAsync(inventory, new MultiplePaymentsValidateListener() {						
							@Override
							public void onPaymentsValidated(
									ArrayList<Payment> restoredList) {
								getListener().onRestored(restoredList);
							}
						});
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "Restore purchased has failed with \"" + ex.getMessage() + "\"");
			getListener().onRestored(new ArrayList<Payment>());
		}
	}

	/**
	 * The checks run on a new thread because validatePurchaseSyncronously blocks on the network.
	 * When called from the main looper, a Handler created here posts the final onRestored back to
	 * it; otherwise onRestored runs on the worker thread.
	 */
	private void validatePaymentsAsync(final Inventory inventory, final MultiplePaymentsValidateListener listener) {
		boolean tmpInit = false;
		Handler tmpHandler = null;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			tmpInit = true;
			tmpHandler = new Handler();
		}
		final boolean startedFromUIThread = tmpInit;
		final Handler handler = tmpHandler;
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Payment> validatedPayments = new ArrayList<Payment>();
				for (final ProductInfo productInfo: getProducts()) {
					Purchase purchase = null; 
					
					// A product with no purchase in the inventory, or whose payload does not
					// verify, is skipped and appears in no callback.
					purchase = inventory.getPurchase(productInfo.getSku());
					if (purchase != null && verifyDeveloperPayload(purchase)) {
						// State 0 is added to the result, after validation if that is enabled.
						// State 1 cancels with code 1, state 2 reports onRefunded, and any other
						// state is ignored.
						switch (purchase.getPurchaseState()) {
						case 0: 
							if (getEnableValidator()) {
								// Synchronous validation makes its delegate callback before the
								// loop moves on, so validatedPayments is complete before
								// onRestored. The cancel callbacks here run on the worker thread.
								PurchaseValidator.validatePurchaseSyncronously(getActivity(), 
										purchase.getOriginalJson(), purchase.getSignature(), 
										new PurchaseValidator.PurchaseValidatorDelegate() {
										
										@Override
										public void onPurchaseValidationError(String error, Exception e) {
											Log.e(TAG, "Purchase validation error: " + error, e);
											getListener().onCanceled(
													getPaymentInfo(productInfo), 
													6);											
										}
										
										@Override
										public void onPurchaseValidated(String origJson, String signature) {
											productInfo.setIsPaid(true);
											validatedPayments.add(getPaymentInfo(productInfo));
										}
										
										@Override
										public void onPurchaseInvalidated(String origJson, String signature, String error) {
											getListener().onCanceled(
													getPaymentInfo(productInfo), 
													-1);
										}
									});
							} else {
								productInfo.setIsPaid(true);
								validatedPayments.add(getPaymentInfo(productInfo));								
							}
							break;
						case 1:
							getListener().onCanceled(
									getPaymentInfo(productInfo),
									1);
							break;
						case 2:
							getListener().onRefunded(getPaymentInfo(productInfo));
							break;
						}
					}
				}				
				if (startedFromUIThread) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							getListener().onRestored(validatedPayments);
						}
					});
				} else {
					getListener().onRestored(validatedPayments);
				}
			}
		});
		mThread.start();
	}

	/**
	 * Compares the purchase's developer payload with the configured payload of the product that
	 * has the same SKU; an unknown SKU or a null payload on the purchase fails. Example: a
	 * configured "" matches only a purchase payload of "".
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		ProductInfo gPlayProduct = findProductBySku(p.getSku());
		return gPlayProduct != null && gPlayProduct.getPayloads().equals(payload);
	}
	
	/**
	 * Once internalDestroy has cleared the helper, only the flag changes and nothing reads it
	 * again.
	 */
	public void enableDebugLogging() {
		if (iabHelper != null) {
			iabHelper.enableDebugLogging(true, TAG);
		} else {
			this.enableDebugLogging = true;
		}
	}

	public void disableDebugLogging() {
		if (iabHelper != null) {
			iabHelper.enableDebugLogging(false, TAG);
		} else {
			this.enableDebugLogging = false;
		}
	}

	/**
	 * Refuses in this order: not initialised (code 3), product without SKU (-2), product already
	 * marked paid (7). An accepted request reports its outcome later through
	 * mPurchaseFinishedListener.
	 */
	public void makePayment(ProductInfo gPlayProduct) {
		if (!mInited) {
			getListener().onCanceled(getPaymentInfo(gPlayProduct), 3);
			Log.e(TAG, "Billing not inited");
			return;
		}
		
		if (gPlayProduct.getSku() == null) {
			getListener().onCanceled(
					getPaymentInfo(gPlayProduct),
					-2);
			return;
		}
		
		if (gPlayProduct.isPaid()) {
			getListener().onCanceled(getPaymentInfo(gPlayProduct), 7);
			return;
		}

		// Set before launching so the finished listener can name the product even when no Purchase
		// comes back.
		mLastPay = gPlayProduct;
		
		try {
			iabHelper.launchPurchaseFlow(getActivity(), gPlayProduct.getSku(), 10001, 
					mPurchaseFinishedListener, gPlayProduct.getPayloads());
		} catch (Exception ex) {
			Log.e(TAG, "Make payment failed due to reason \"" + ex.getMessage() + "\"");
			getListener().onCanceled(getPaymentInfo(gPlayProduct), 3);
		}
	}

	/**
	 * Builds the Payment from the product and then adds inventory data: SKU details supply price,
	 * type and SKU, and an owned purchase supplies date, order ID, data and signature. Before any
	 * inventory exists, only name, billing and SKU are filled in.
	 */
	protected Payment getPaymentInfo(ProductInfo gPlayProduct) {
		Payment retPayment = new Payment();
		retPayment.setProductName(gPlayProduct.getName());
		retPayment.setBilling("billingGooglePlay");
		retPayment.setSku(gPlayProduct.getSku());
		if (mInventory == null) {
			return retPayment;  
		}
		if (mInventory.hasDetails(gPlayProduct.getSku())) {
			SkuDetails skuDetails = mInventory.getSkuDetails(gPlayProduct.getSku());
			retPayment.setPrice(skuDetails.getPrice());
			retPayment.setType(skuDetails.getType());
			retPayment.setSku(skuDetails.getSku());
			if (skuDetails.getPriceAmountMicros() != 0) {
				retPayment.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
				// Converts micros to units by integer division by 1000, then float division by
				// 1000. For example, 1990000 micros becomes 1990 and then 1.99. A zero amount
				// leaves currency and amount unset.
				retPayment.setPriceAmount(skuDetails.getPriceAmountMicros() / 1000L / 1000.0F);
			}
		}
		if (mInventory.hasPurchase(gPlayProduct.getSku())) {
			Purchase purchase = mInventory.getPurchase(gPlayProduct.getSku());
			retPayment.setDate(purchase.getPurchaseTime());
			retPayment.setOrderId(purchase.getOrderId());
			retPayment.setgPlayIAPPurchaseData(purchase.getOriginalJson());
			retPayment.setgPlayIAPPurchaseDataSignature(purchase.getSignature());
		}
		return retPayment;
	}

	public static String getBillingId() {
		return "Android";
	}

	/**
	 * Consumes only when the helper is initialised and the inventory holds a purchase for the SKU;
	 * otherwise it cancels with code 3, using a Payment built without the inventory. Revenue is
	 * tracked before consuming only when the validator is off, because validated purchases are
	 * tracked at validation.
	 */
	protected void consumePurchase(final ProductInfo product) {
		try {
			if (mInited && mInventory.hasPurchase(product.getSku())) {				
				// Built before consuming so the Payment still carries the purchase details that
				// erasePurchase removes.
				final Payment paymentResponse = getPaymentInfo(product);
				if (!getEnableValidator()) {
					AnalyticsFacade.trackRevenue(paymentResponse.getPriceCurrencyCode(), paymentResponse.getPriceAmount());
				}
				iabHelper.consumeAsync(mInventory.getPurchase(product.getSku()), new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							if (result.isSuccess()) {							
								// On success the product can be bought again and its purchase
								// leaves the local inventory.
								product.setIsPaid(false);
								mInventory.erasePurchase(product.getSku());
								getListener().onConsume(paymentResponse);
							} else {
								getListener().onCanceled(paymentResponse, result.getResponse());
							}
						}
					});
			} else {
				Payment retPayment = new Payment();
				retPayment.setBilling("billingGooglePlay");
				retPayment.setSku(product.getSku());
				retPayment.setProductName(product.getName());
				getListener().onCanceled(retPayment, 3);
			}
		} catch (Exception ex) {
			// An exception is reported through the purchase-finished listener as a failure with
			// response 3 and no Purchase, so the listener names mLastPay rather than this product.
			if (mPurchaseFinishedListener != null) {
				IabResult failResult = new IabResult(3, "Billing unavailable");
				mPurchaseFinishedListener.onIabPurchaseFinished(failResult, null);
			}
		}
	}
	
	@Override
	protected void trackPurchase(ProductInfo product) {
		try {
			if (mInited && mInventory.hasPurchase(product.getSku())) {
				if(!getEnableValidator()) {
					Payment paymentInfo = getPaymentInfo(product);
					AnalyticsFacade.trackRevenue(paymentInfo.getPriceCurrencyCode(), paymentInfo.getPriceAmount());
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "trackPurchase failed");
		}
	}
	
	/**
	 * The purchase activity's results must be passed here so the helper can complete the flow and
	 * call mPurchaseFinishedListener. Exceptions, including those after the helper is destroyed,
	 * are only logged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
			Log.e(TAG, "handleActivityResult failed");
		}
	}
	
	@Override
	protected void internalDestroy(Activity activity) {
		// A null activity skips disposal and keeps the helper.
		if (iabHelper != null && activity != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	@Override
	public Bundle getPurchaseBundle(Payment payment) {
		// Exposes the purchase fields under fixed keys, storing each Payment value as it is.
		Bundle retBundle = new Bundle();

		retBundle.putString("PRODUCT_ID", payment.getSku());
		retBundle.putString("ORDER_ID", payment.getOrderId());
		retBundle.putString("DATA", payment.getgPlayIAPPurchaseData());
		retBundle.putString("SIGNATURE", payment.getgPlayIAPPurchaseDataSignature());
		retBundle.putLong("TIME", payment.getDate());

		return retBundle;
	}
}
