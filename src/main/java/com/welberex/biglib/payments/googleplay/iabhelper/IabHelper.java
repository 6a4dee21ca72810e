/*
 * Binding comes first: startSetup stores the service in mService once the connection arrives, and
 * every other operation reaches it through service(), which throws while it is null. The query and
 * consume methods take the service on the caller's thread, make the blocking binder calls on a new
 * thread, and post the listener call to the main looper through mHandler. A purchase keeps its
 * listener and request code until the matching handleActivityResult. dispose unbinds and clears
 * all of this.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3), bound with the action
 * com.android.vending.billing.InAppBillingService.BIND. Queries and consumes run on a worker
 * thread and report on the main thread. A purchase opens the store's buy screen, whose result comes
 * back through handleActivityResult. Every purchase the store reports is checked against the
 * store's public key (SHA1withRSA): one that fails the check is left out of the inventory, and a
 * purchase flow that returns one fails.
 */
public class IabHelper {

	/**
	 * Codes the billing service itself returns; any other store code passes through in an
	 * IabResult unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Codes this helper reports for failures it finds itself: a binder RemoteException, a reply it
	 * cannot use, and a failed signature check.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Keys of the billing API's bundles and intents; RESPONSE_CODE is always read with OK as the
	 * default, so a reply without it counts as success.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QuerySkuDetailsListener {
		void onQuerySkuDetailsFinished(IabResult result, Inventory inventory);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;

	private String mPublicKey;

	private boolean mDebugLog = false;

	private String mDebugTag = "IabHelper";

	/**
	 * Null before onServiceConnected, after a disconnect and after dispose; service() turns null
	 * into an IllegalStateException.
	 */
	private IInAppBillingService mService;

	/**
	 * Kept for unbindService in dispose; set back to null when bindService fails, so dispose never
	 * unbinds a connection that was never bound.
	 */
	private ServiceConnection mServiceConn;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** The purchase flow waiting for its result, and its request code. */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Only meaningful while mPurchaseListener is non-null.
	 */
	private int mRequestCode;

	public IabHelper(Context context, String publicKey) {
		mContext = context.getApplicationContext();
		mPublicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}

	/**
	 * Binds the store's billing service. The listener learns whether it supports in-app billing
	 * v3; a store that cannot be bound answers BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a binder that yields no service reports the same code
				// as a failed bind.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					// A binder failure during the support check becomes IABHELPER_REMOTE_EXCEPTION
					// instead of being thrown, so the listener hears back either way.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing service connected, response " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		// false means no connection will arrive, so the listener is told at once, on this thread;
		// on true the answer comes later from onServiceConnected.
		if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private IInAppBillingService service(String operation) {
		if (mService == null) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
		return mService;
	}

	/** Queries the store's details of the SKUs. */
	public void querySkuDetailsAsync(final List<String> skus, final QuerySkuDetailsListener listener) {
		// The service is fetched before the thread starts, so a helper that is not set up throws
		// to the caller, not on the worker.
		final IInAppBillingService service = service("querySkuDetails");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				// false skips owned purchases, so only SKU details fill the inventory.
				final IabResult result = query(service, inventory, false, skus);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQuerySkuDetailsFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/** Queries the owned purchases and, when asked, the details of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final IInAppBillingService service = service("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				// When querySkuDetails is false, the null makes query skip details, so moreSkus is
				// ignored.
				final IabResult result = query(service, inventory, true, querySkuDetails ? moreSkus : null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Never throws the checked failures: an IabException keeps the store's own code and message,
	 * and binder or JSON errors become this helper's negative codes. If the details step fails
	 * after the purchases step, the error is returned while the inventory already holds those
	 * purchases.
	 */
	private IabResult query(IInAppBillingService service, Inventory inventory, boolean purchases, List<String> skus) {
		try {
			if (purchases) {
				queryPurchases(service, inventory);
			}
			if (skus != null) {
				querySkuDetails(service, inventory, skus);
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
		} catch (IabException e) {
			return e.getResult();
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	private void queryPurchases(IInAppBillingService service, Inventory inventory)
			throws IabException, RemoteException, JSONException {
		Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		checkResponse(owned, "Error refreshing inventory (querying owned items).");
		// The two lists run in parallel: signature i belongs to data i.
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < data.size(); i++) {
			// A purchase that fails the check is logged and skipped, and the rest of the query
			// goes on.
			if (verifyPurchase(mPublicKey, data.get(i), signatures.get(i))) {
				inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			} else {
				Log.w(mDebugTag, "Purchase signature verification FAILED, not adding item: " + data.get(i));
			}
		}
	}

	private void querySkuDetails(IInAppBillingService service, Inventory inventory, List<String> skus)
			throws IabException, RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied into an ArrayList, because putStringArrayList needs one and skus may be any List.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		checkResponse(details, "Error refreshing inventory (querying prices of items).");
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
	}

	private static void checkResponse(Bundle reply, String message) throws IabException {
		int response = reply.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, message);
		}
	}

	/**
	 * Opens the store's buy screen; its result must be handed to handleActivityResult. When the
	 * store refuses to start the purchase, the listener learns the store's response at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload)
			throws RemoteException, IntentSender.SendIntentException {
		Bundle buy = service("launchPurchaseFlow").getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
				ITEM_TYPE_INAPP, payload);
		int response = buy.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logDebug("Unable to buy " + sku + ", store response " + response);
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		PendingIntent buyIntent = buy.getParcelable(BUY_INTENT);
		// The request code and listener are stored only after the buy screen starts, so a throw
		// from getBuyIntent or startIntentSenderForResult leaves no flow pending.
		activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
	}

	/**
	 * @return whether the result belonged to the purchase flow in progress
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending flow, means the result is not this helper's;
		// false lets the caller handle it.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the pending listener before reporting makes any later result with this code
		// return false, so each flow reports once.
		mPurchaseListener = null;
		int response;
		// Any result code but RESULT_OK counts as a user cancel, whatever the store said; for
		// example, RESULT_CANCELED gives code 1. RESULT_OK without data counts as a bad response.
		if (resultCode != Activity.RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		} else if (data == null) {
			response = IABHELPER_BAD_RESPONSE;
		} else {
			response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		}
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
			return true;
		}
		// data is non-null here, because the null case set a non-OK code and returned above.
		String json = data.getStringExtra(INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
		// Missing data or a missing signature fails exactly as a bad signature does, so the
		// listener is never handed an unverified purchase.
		if (json == null || signature == null || !verifyPurchase(mPublicKey, json, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed"), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(json, signature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = service("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabResult result = consume(service, purchase);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private IabResult consume(IInAppBillingService service, Purchase purchase) {
		try {
			// Consumes by the purchase token and passes the store's code through, so a non-zero
			// code reaches the listener as a failed IabResult.
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
					+ purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
	}

	/** Unbinds the store's service; the helper can do nothing more. */
	public void dispose() {
		// A second dispose finds the connection already null and skips unbindService.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the pending listener gone, the result of a buy screen still open at dispose is
		// ignored by handleActivityResult.
		mPurchaseListener = null;
	}

	/**
	 * @return whether signature is the SHA1withRSA signature of signedData by the key whose X.509
	 *         encoding base64PublicKey holds
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Any exception, such as bad base64 or a malformed key, is logged and treated as a failed
		// check, so the method returns false instead of throwing.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signed bytes are the UTF-8 encoding of the JSON string exactly as received.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("IabHelper", "Signature check failed: " + e);
			return false;
		}
	}
}
