/*
 * Sends a purchase's original JSON and signature to a remote validation server and reports the
 * verdict through a delegate. Both entry points store the delegate in one static field shared by
 * all calls. They build a POST whose JSON body carries the platform, the app package, the purchase
 * data and the signature, send it, and pass the parsed reply to processResponse. That method maps
 * the reply's status to a validated callback, an invalidated callback carrying the server's
 * message, or an error. The asynchronous entry point moves work off the main thread only; the
 * synchronous one runs entirely in the caller's thread.
 */
package com.welberex.biglib.payments.googleplay;

import android.content.Context;
import android.os.Looper;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.data.RequestData;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseValidator {
	
	/**
	 * Endpoint for both entry points; each request is a POST to it.
	 */
	private static final String SERVER_API_URL = "https://in-app-validator.vendor.example/hello.php";
	private static final String SERVER_REQUEST_PLATFORM_ANDROID = "Android";
	private static final String SERVER_REQUEST_TAG_PLATFORM = "platform";
	private static final String SERVER_REQUEST_TAG_PACKAGE = "package";
	private static final String SERVER_REQUEST_TAG_RESPONSE_DATA = "responseData";
	private static final String SERVER_REQUEST_TAG_SIGNATURE = "signature";
	
	/**
	 * Reply keys and values: status is expected to be OK or ERROR, message is read for every
	 * status, and isValid is read only when status is OK.
	 */
	private static final String SERVER_RESPONSE_TAG_STATUS = "status";
	private static final String SERVER_RESPONSE_STATUS_OK = "OK";
	private static final String SERVER_RESPONSE_STATUS_ERROR = "ERROR";
	private static final String SERVER_RESPONSE_TAG_MESSAGE = "message";
	private static final String SERVER_RESPONSE_TAG_IS_VALID = "isValid";
	
	
	private static final String TAG = "PurchaseValidator";
	
	/**
	 * Receives the outcome of a validation, called in the thread that ran the request.
	 */
	public interface PurchaseValidatorDelegate {
		
		void onPurchaseValidated(String originalJson, String signature);
		void onPurchaseInvalidated(String originalJson, String signature, String error);
		void onPurchaseValidationError(String error, Exception e);
	}
	
	/**
	 * Shared by every call: each call to either entry point replaces it, so callbacks from an
	 * earlier request still running go to the most recent delegate. While it is null, every
	 * notification is skipped.
	 */
	private static PurchaseValidatorDelegate pvDelegate;
	
	/**
	 * Perform purchase validation. When called from the main thread the request runs on a background
	 * executor, otherwise it runs in the calling thread; the result comes thru delegate in that thread.
	 * @param context Application context
	 * @param inAppPurchaseData originalJson field of Purchase class 
	 * @param inAppDataSignature signature field of Purchase class
	 */
	public static void validatePurchase(final Context context, 
			final String inAppPurchaseData, final String inAppDataSignature, PurchaseValidatorDelegate delegate) {
		pvDelegate = delegate;
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				final String appPackageName = context.getApplicationContext().getPackageName();
				PurchaseValidatorRequestData reqData = new PurchaseValidatorRequestData(SERVER_API_URL, 
						appPackageName, inAppPurchaseData, inAppDataSignature);
				try {
					// A send failure arrives as LibException and is reported as a validation error
					// rather than a verdict.
					JSONObject response = RequestProcessor.sendRequest(context, reqData);
					processResponse(inAppPurchaseData, inAppDataSignature, response);
				} catch (LibException e) {
					notifyDelegateWithError("Could not send validation request", e);
				}
			}
		});
	}
	
	/**
	 * Perform purchase validation synchronously. Result comes thru delegate in same thread that is used to call this method
	 * @param context Application context
	 * @param inAppPurchaseData originalJson field of Purchase class 
	 * @param inAppDataSignature signature field of Purchase class
	 */
	public static void validatePurchaseSyncronously(final Context context, 
			final String inAppPurchaseData, final String inAppDataSignature, PurchaseValidatorDelegate delegate) {
		pvDelegate = delegate;
		final String appPackageName = context.getApplicationContext().getPackageName();
		PurchaseValidatorRequestData reqData = new PurchaseValidatorRequestData(SERVER_API_URL, 
				appPackageName, inAppPurchaseData, inAppDataSignature);
		try {
			JSONObject response = RequestProcessor.sendRequest(context, reqData);
			processResponse(inAppPurchaseData, inAppDataSignature, response);
		} catch (LibException e) {
			notifyDelegateWithError("Could not send validation request", e);
		}
	}
	
	/**
	 * A missing status or message key, or a missing isValid when status is OK, throws
	 * JSONException, which is reported as a processing error. Example: {status: "OK", message: "",
	 * isValid: false} ends in onPurchaseInvalidated with message "". With no delegate the reply is
	 * not parsed at all.
	 */
	private static void processResponse(String inAppPurchaseData, String inAppDataSignature, JSONObject response) {
		if (pvDelegate == null) {
			return;
		}
		try {
			String status = response.getString(SERVER_RESPONSE_TAG_STATUS);
			String message = response.getString(SERVER_RESPONSE_TAG_MESSAGE);
			if (status.equals(SERVER_RESPONSE_STATUS_OK)) {
				boolean isValid = response.getBoolean(SERVER_RESPONSE_TAG_IS_VALID);
				String error = response.getString(SERVER_RESPONSE_TAG_MESSAGE);
				notifyDelegateWithResult(inAppPurchaseData, inAppDataSignature, isValid, error);
			}
			if (status.equals(SERVER_RESPONSE_STATUS_ERROR)) {
				notifyDelegateWithError(message, new Exception(message));
			}
			// Only one of the three checks can match a given status; any other value, for example
			// "PENDING", becomes an error whose text includes both the status and the message.
			if (!status.equals(SERVER_RESPONSE_STATUS_ERROR) && !status.equals(SERVER_RESPONSE_STATUS_OK)) {
				String excecptionMessage = "Uknown status received from server. Status: " + status + ", message: " + message;
				notifyDelegateWithError(excecptionMessage, new Exception(excecptionMessage));
			}
		} catch (JSONException e) {
			notifyDelegateWithError("Could not process server response", e);
		}
	}
	
	/**
	 * isValid chooses the callback; the server message reaches only the invalidated callback.
	 */
	private static void notifyDelegateWithResult(String origJson, String signature, boolean isValid, String message) {
		if (pvDelegate != null) {
			if (isValid) {
				pvDelegate.onPurchaseValidated(origJson, signature);
			} else {
				pvDelegate.onPurchaseInvalidated(origJson, signature, message);
			}
		}
	}
	
	private static void notifyDelegateWithError(String error, Exception e) {
		if (pvDelegate != null) {
			pvDelegate.onPurchaseValidationError(error, e);
		}
	}
	
	/**
	 * Compares the current thread with the main looper's thread. On the main thread the runnable
	 * goes to BackgroundExecutor; on any other thread it runs inline before validatePurchase
	 * returns, so delegate callbacks arrive on that calling thread.
	 */
	private static void runOnBackgroundThread(Runnable runnable) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			BackgroundExecutor.execute(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Request for one validation: the body is built at construction, and getResult returns the
	 * reply, already parsed as JSON, unchanged.
	 */
	private static class PurchaseValidatorRequestData extends RequestData<JSONObject, JSONObject> {

		private PurchaseValidatorRequestData(String serverUrl, String appPackageName, String originalJson, String signature) {
			JSONObject dataJson = new JSONObject();
			
			try {
				// putOpt leaves out any pair whose value is null, so a null signature or purchase
				// data gives a body without that key rather than a JSON null.
				dataJson.putOpt(SERVER_REQUEST_TAG_PLATFORM, SERVER_REQUEST_PLATFORM_ANDROID);
				dataJson.putOpt(SERVER_REQUEST_TAG_PACKAGE, appPackageName);
				dataJson.putOpt(SERVER_REQUEST_TAG_RESPONSE_DATA, originalJson);
				dataJson.putOpt(SERVER_REQUEST_TAG_SIGNATURE, signature);
				// If building the body or parsing the URL throws, setData is skipped and the error
				// goes to whatever delegate the shared static field holds at that moment.
				setData(new URL(serverUrl), dataJson.toString(), 
						RequestData.Method.POST, new JsonResponseProcessor(), true);
			} catch (JSONException e) {
				notifyDelegateWithError("Could not start validation request", e);
			} catch (MalformedURLException e) {
				notifyDelegateWithError("Could not start validation request", e);
			}
		}
		
		@Override
		public JSONObject getResult(JSONObject data) throws LibException {
			return data;
		}
		
	}
	

}
