/*
 * Stand-in for the store's billing service (the one bound with
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It answers
 * unpaid: in-app billing v3 is supported, SKU details come from the small catalogue below, nothing
 * is owned, and every purchase comes back cancelled by the user.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** SKU, price as the store shows it, price in micros, currency. */
	private static final String[][] CATALOGUE = {
		{ "coins_small", "$0.99", "990000", "USD" },
		{ "coins_medium", "149,00\u00a0\u20bd", "149000000", "RUB" },
		{ "coins_large", "$1.99", "1990000", "USD" },
	};

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only inapp is supported here, whereas the store's service also accepts subs where
		// subscriptions are available.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return reply;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String[] item : CATALOGUE) {
				if (skus.contains(item[0])) {
					details.add(new JSONObject().put("productId", item[0]).put("type", type)
							.put("price", item[1]).put("price_amount_micros", Long.parseLong(item[2]))
							.put("price_currency_code", item[3]).put("title", item[0]).toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		// No BUY_INTENT is returned, unlike the store's service, which answers a purchasable SKU
		// with RESPONSE_CODE 0 and a BUY_INTENT PendingIntent.
		reply.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return reply;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return reply;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
