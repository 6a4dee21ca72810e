/*
 * Bridges native game code, reached through JNICallback objects, to the PaymentFacade billing
 * layer for loading prices, buying, restoring, consuming and tracking products. LoadProducts hands
 * over the product ids and starts facade init with this listener, and the init callbacks answer
 * the stored load callback. Until init has finished, purchase and restore requests are answered at
 * once with failure, and consume and track do nothing. Each of load, purchase and restore keeps at
 * most one pending callback, cleared once it is answered. Payloads are Bundles keyed "PARAM_0",
 * "PARAM_1" and so on, with the success flag first.
 */
package com.welberex.Billing;

import android.os.Bundle;
import android.util.Log;

import com.welberex.GameActivity;
import com.welberex.JNICallback;
import com.welberex.biglib.payments.Payment;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;

import java.util.ArrayList;

public class MoneyBankListener implements PaymentListener 
{ 
	private static final String TAG = MoneyBankListener.class.getSimpleName();

	/**
	 * Both init callbacks check this for null before touching the activity or answering the load
	 * callback.
	 */
	private GameActivity activity = null;

	private JNICallback purchaseCallback = null;
	private JNICallback restoreCallback = null;
	private JNICallback loadCallback = null;

	/**
	 * SKU of the pending purchase; onPurchased answers only a response with this SKU, and it is
	 * reset to "" after any answer.
	 */
	private String purchaseId = "";
	
	/**
	 * Set true only in onPaymentFacadeInitFinished and never reset; a failed init leaves it false.
	 */
	private Boolean isFacadeInitialzed = false;
	/**
	 * Set as soon as init is requested, before its result arrives, so a later LoadProducts call is
	 * ignored even after a failed init.
	 */
	private Boolean areProductsLoaded = false;

	public MoneyBankListener(GameActivity activity)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener init");
		this.activity = activity;
	}

	public String GetBillingId()
	{
		return PaymentFacade.getBillingId(activity);
	}

	public void SetEnableValidator(boolean shouldValidatePurchase)
	{
		PaymentFacade.setEnableValidator(shouldValidatePurchase);
	}

	@SuppressWarnings("unused")
	public void LoadProducts(Bundle itemIds,JNICallback callback)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener LoadProducts");
		// A second call while loading, or after loading, is dropped without invoking its callback.
		if (!areProductsLoaded && loadCallback == null)
		{
			loadCallback = callback;

			// itemIds must hold the ids under keys "0" to "n-1", e.g.
			// {"0":"gems_10","1":"gems_50"} gives a two-element array; a missing key leaves a null
			// entry.
			String arrayItemIds[] = new String[itemIds.size()];
			for (int i = 0; i < itemIds.size(); ++i)
			{
				arrayItemIds[i] = itemIds.getString(Integer.toString(i));
			}

			// Ids are set first, then init is started with this instance as listener, whose init
			// callbacks answer loadCallback.
			PaymentFacade.setProducts(activity, arrayItemIds);
			PaymentFacade.init(activity, this);
			PaymentFacade.enableDebugLogging();	

			areProductsLoaded = true;
		}
	}

	@SuppressWarnings("unused")
	public void TakeCreditFor(String itemId, JNICallback callback)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener TakeCreditFor");
		// Before init finishes the caller is answered at once with failure, result code 0 and an
		// empty payload.
		if (!isFacadeInitialzed)
		{
			if (callback != null)
			{
				Bundle payload = new Bundle();
				payload.putBoolean("PARAM_0", false); // isSucceeded
				payload.putInt("PARAM_1", 0); // resultCode
				payload.putBundle("PARAM_2", new Bundle()); //payload

				callback.InvokeMe(payload);
			}
			return;
		}
		
		// A request made while another purchase is pending is dropped and its callback is never
		// invoked.
		if (purchaseCallback == null)
		{
			purchaseCallback = callback;
			purchaseId = itemId;
			PaymentFacade.makePayment(itemId);
		}
	}

	@SuppressWarnings("unused")
	public void SyncWithAccount(JNICallback callback)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener SyncWithAccount");
		if (!isFacadeInitialzed)
		{
			if (callback != null)
			{
				Bundle payload = new Bundle();
				payload.putBoolean("PARAM_0", false); // isSucceeded
				payload.putBundle("PARAM_1", new Bundle()); //payload
				callback.InvokeMe(payload);
			}
			return;
		}
		
		// Same single-pending rule as purchases: a restore requested while one is pending is
		// dropped without an answer.
		if (restoreCallback == null)
		{
			restoreCallback = callback;
			PaymentFacade.restorePurchases();
		}
	}

	@SuppressWarnings("unused")
	public void ConsumeProduct(String purchaseData)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener ConsumeProduct");
		if (!isFacadeInitialzed)
		{
			return;
		}
		PaymentFacade.consumePurchase(purchaseData);
	}

	@SuppressWarnings("unused")
	public void TrackProduct(String purchaseData)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener TrackProduct");
		if (!isFacadeInitialzed)
		{
			return;
		}
		PaymentFacade.trackPurchase(purchaseData);
	}

	@Override
	public void onRefunded(Payment payment) 
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onRefunded");
	}
	/**
	 * E.g. "199,00" + NBSP + the RUB sign becomes "199,00 Руб", with a plain space.
	 */
	String ReplaceCurrencySymbolsWithString(String price)
	{
		// Replace the non-breaking space and the RUB currency symbol in the price string
		price = price.replace("\u00A0", " ");
		price = price.replace("\u20BD", "Руб");
		return price;
	}

	@Override
	public void onPurchased(Payment paymentResponse) 
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onPurchased");
		if (!isFacadeInitialzed)
		{
			return;
		}
		// Events for another SKU are ignored, leaving the pending callback waiting.
		if (purchaseCallback != null &&	purchaseId.equals(paymentResponse.getSku()))
		{
			// The purchase data and signature go to the activity before the native callback is
			// invoked.
			activity.SendPurchaseInfo(paymentResponse.getgPlayIAPPurchaseData(), paymentResponse.getgPlayIAPPurchaseDataSignature());
			Bundle payload = new Bundle();
			payload.putBoolean("PARAM_0", true); // isSucceeded
			payload.putInt("PARAM_1", 0); // resultCode
			payload.putBundle("PARAM_2", PaymentFacade.getPurchaseBundle(paymentResponse)); //payload
			purchaseCallback.InvokeMe(payload);
			purchaseCallback = null;
			purchaseId = "";
		}
	}

	@Override
	public void onPaymentFacadeInitFinished()
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onPaymentFacadeInitFinished");
		// Marked ready before the activity null check, so purchases are allowed even if no
		// activity is held.
		isFacadeInitialzed = true;
		if (activity != null)
		{
			activity.setBillingSupported(true);
			if (loadCallback != null)
			{
				Bundle payloadProductIds = new Bundle();
				Bundle payloadProductPrices = new Bundle();
				// Counts only products that are kept, so keys stay contiguous: three products
				// where the second has no price give keys "0" and "1".
				int indexForInsertion = 0;
				
				ArrayList<ProductInfo> productsList = PaymentFacade.getProducts();
				for (int i = 0; i < productsList.size(); ++i)
				{
					String productId = productsList.get(i).getName();
					// The price is looked up again by name through getProductInfo rather than read
					// from the list entry.
					String price = PaymentFacade.getProductInfo(productId).getPrice();
					if(price != null && productId != null)
					{
						price = ReplaceCurrencySymbolsWithString(price);
						String indexKey = Integer.toString(indexForInsertion);
						payloadProductIds.putString(indexKey,productId);
						payloadProductPrices.putString(indexKey, price);
						indexForInsertion++;
					}
				}
				Bundle payload = new Bundle();
				payload.putBoolean("PARAM_0", true); // isSucceeded
				payload.putBundle("PARAM_1", payloadProductIds); //ids payload
				payload.putBundle("PARAM_2", payloadProductPrices); //prices payload
				loadCallback.InvokeMe(payload);
				loadCallback = null;
			}
		}
	}

	@Override
	public void onPaymentFacadeInitFailed(int error)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onPaymentFacadeInitFailed");
		Log.e(TAG, "PaymentFacade init failed, error code:" + String.valueOf(error));
		if (activity != null)
		{
			// Init failure reports billing as unsupported and answers any pending load with
			// failure and two empty bundles.
			activity.setBillingSupported(false);
			if (loadCallback != null)
			{
				Bundle payload = new Bundle();
				payload.putBoolean("PARAM_0", false); // isSucceeded
				payload.putBundle("PARAM_1", new Bundle()); //ids payload
				payload.putBundle("PARAM_2", new Bundle()); //prices payload

				loadCallback.InvokeMe(payload);
				loadCallback = null;
			}
		}
	}

	@Override
	public void onConsume(Payment paymentResponse)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onConsume");
	}

	@Override
	public void onCanceled(Payment paymentResponse, int cancelType)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onCanceled cancelType = " + cancelType);
		Log.d(TAG, "PaymentFacade MoneyBankListener onCanceled purchaseId = " + purchaseId + " paymentResponse.getSku() = " + paymentResponse.getSku());
		// Neither the SKU nor the init flag is checked, so any cancel answers the pending
		// purchase, with cancelType as the result code.
		if (purchaseCallback != null)
		{
			Bundle payload = new Bundle();
			payload.putBoolean("PARAM_0", false); // isSucceeded
			payload.putInt("PARAM_1", cancelType); // resultCode
			
			// With no SKU the payload is an empty bundle; otherwise it carries the purchase
			// bundle.
			if (paymentResponse.getSku() == null)
			{
				payload.putBundle("PARAM_2", new Bundle()); //payload
			}
			else
			{
				payload.putBundle("PARAM_2", PaymentFacade.getPurchaseBundle(paymentResponse)); //payload
			}

			purchaseCallback.InvokeMe(payload);
			purchaseCallback = null;
			purchaseId = "";
		}
	}

	@Override
	public void onRestored(ArrayList<Payment> purchases)
	{
		Log.d(TAG, "PaymentFacade MoneyBankListener onRestored");
		if (restoreCallback != null)
		{
			Bundle payload = new Bundle();
			payload.putBoolean("PARAM_0", true); // isSucceeded
			Bundle purchaseBundles = new Bundle();
			// One purchase bundle per restored payment under keys "0" to "n-1"; an empty list
			// still reports success with an empty bundle.
			for (int i = 0; i < purchases.size(); ++i)
			{
				purchaseBundles.putBundle(Integer.toString(i), PaymentFacade.getPurchaseBundle(purchases.get(i)));
			}
			payload.putBundle("PARAM_1", purchaseBundles); //payload
			restoreCallback.InvokeMe(payload);
			restoreCallback = null;
		}
	}
}
