/*
 * Ties an Activity's lifecycle to the push library and reports purchase revenue as a tag. The host
 * calls onCreate, onResume, onPause and OnNewIntent from the matching Activity callbacks. onCreate
 * starts the push manager, and resume and pause register and unregister two broadcast receivers
 * whose events are logged by OnMessage. ReportPurchaseInfo adds cents to a queue guarded by
 * mSyncObject, and at most one background send runs at a time. The tag callbacks clear mTask and
 * resend any amount still queued.
 */
package com.welberex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.SendPushTagsCallBack;
import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushwooshHandler implements SendPushTagsCallBack {
	/**
	 * Non-null while a tag send is in flight; it is set and cleared only under mSyncObject.
	 */
	private AsyncTask<Void, Void, Void> mTask;
	String mAppId = null;
	String mSenderId = null;
	Activity mActivity = null;

	/**
	 * When false, push message broadcasts are not listened for, but registration events still are.
	 */
	boolean broadcastPush = true;
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			CheckMessage(intent);
		}
	};

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// Reads the payload's JSON string and logs its title; a missing extra or bad JSON is
			// swallowed by the empty catch.
			String jsonString = intent.getExtras().getString(
					"pw_data_json_string");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				OnMessage(jsonObject.getString("title"));

			} catch (Exception e) {
			}
		}
	};

	private final Object mSyncObject = new Object();
	/**
	 * Cents reported but not yet sent, while mCurrentValue holds the amount of the send in flight
	 * so a failure can put it back in the queue.
	 */
	private Integer mQueueOfPrices= Integer.valueOf(0);
	private Integer mCurrentValue= Integer.valueOf(0);

	public PushwooshHandler(Activity activity, String applicationId, String projectId) {
		mAppId = applicationId;
		mSenderId = projectId;
		mActivity = activity;
	}

	/**
	 * A null activity turns every lifecycle method into a no-op.
	 */
	private boolean IsInitialized() {
		return mActivity != null;
	}
	
	public void onCreate(Bundle savedInstanceState) {		
		if (IsInitialized()) {
			RegisterReceivers();
			
			PushManager mPushManager = new PushManager(mActivity, mAppId, mSenderId);
	
			mPushManager.onStartup(mActivity);
	
			// Handles a push or registration event carried by the intent that launched the
			// activity.
			CheckMessage(mActivity.getIntent());
		}
	}	

	public void onResume() {
		if (IsInitialized()) {
			RegisterReceivers();
		}
	}

	public void onPause() {
		if (IsInitialized()) {
			UnregisterReceivers();
		}
	}
	
	public void OnNewIntent(Intent intent) {
		if (IsInitialized()) {
			CheckMessage(intent);
		}
	}

	private void CheckMessage(Intent intent) {
		if (null != intent) {
			// Only the first matching extra is handled, checked in this order.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				OnMessage(intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				OnMessage("registered");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				OnMessage("unregistered");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				OnMessage("registering error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				OnMessage("unregistering error");
			}

			ResetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any Pushwoosh data,
	 * will clear it
	 * so a not fired event would not be fired again.
	 */
	private void ResetIntentValues() {
		Intent mainAppIntent = mActivity.getIntent();

		// Like CheckMessage, this removes at most one extra, the first one found in the same
		// order.
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		mActivity.setIntent(mainAppIntent);
	}

	private void OnMessage(String message) {
		Log.d("PushwooshHandler", "Pushwoosh message: " + message);
	}
	
	@SuppressWarnings("unused")
	private void OnMessagePlusToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();

		Log.d("PushwooshHandler", "Pushwoosh message: " + message);
	}
	
	private void RegisterReceivers() {
		// Unregistering first means that onCreate followed by onResume leaves each receiver
		// registered only once.
		UnregisterReceivers();

		String packageName = mActivity.getPackageName();
		// The push message action is prefixed with the app's package name, so broadcasts meant for
		// other packages do not match.
		IntentFilter intentFilter = new IntentFilter(packageName
				+ ".action.PUSH_MESSAGE_RECEIVE");
		if (broadcastPush){
			mActivity.registerReceiver(mReceiver, intentFilter);
		}
		

		mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(
				packageName + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void UnregisterReceivers() {
		// unregisterReceiver throws for a receiver that is not registered, so each call is wrapped
		// and the exception ignored.
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass through
		}

		try {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// pass through
		}
	}
	
	/**
	 * Sends a price to PushWoosh Server to add to the total revenue
	 * */
	public void ReportPurchaseInfo(String dollarPrice) {
		// Strips "USD" and "$" and converts to cents, e.g. "USD 2.50" -> 2.5 * 100 -> 250.
		// Rounding gives whole cents, so "$19.99" (1998.999... in floating point) -> 1999.
		String cleanStr= dollarPrice.replace("USD", "").replace("$", "");
		
		Double dPrice= Double.valueOf(0);
		try {
			dPrice= Double.parseDouble(cleanStr) * 100;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// A parse failure leaves dPrice at 0, which the check below drops without sending
		// anything.
		Integer iPrice= (int) Math.round(dPrice);
		
		if (iPrice > 0) {
			SubmitPushWooshPriceTag(iPrice);
		}
	}
	
	private void SubmitPushWooshPriceTag(Integer price) {
		final Map<String, Object> tags;
		
		synchronized (mSyncObject) {
			// Amounts add up while a send is in flight; for example, reporting 250 and then 1999
			// during one send leaves 2249 queued for the next send.
			mQueueOfPrices+= price;
			
			if (mTask != null) {
				//Sending operation in progress
				return;
			}
			
			mCurrentValue= mQueueOfPrices;
			mQueueOfPrices= 0;
			
			tags= new HashMap<String, Object>();
			// The whole batch goes out as one REVENUE tag value, and the queue is zeroed above so
			// that later reports start a new batch.
			tags.put("REVENUE", PushManager.incrementalTag(mCurrentValue));
			
			mTask= new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread, and this object receives the success or error
					// callback.
					PushManager.sendTags(mActivity, tags, PushwooshHandler.this);
					return null;
				}
			};
			
			mTask.execute((Void) null);
		}
	}

	@Override
	public void onSentTagsError(PushWooshException error) {
		synchronized (mSyncObject) {
			if (error != null) {
				error.printStackTrace();
			}
			
			// Puts the failed amount back through the queue so it is not dropped. Java monitors
			// are reentrant, so this nested call does not deadlock. The task is still set, so
			// nothing is sent now; clearing it after lets the next reported amount send the queue.
			SubmitPushWooshPriceTag(mCurrentValue);
			mTask= null;
		}
	}

	@Override
	public void onSentTagsSuccess(Map<String, String> skippedTags) {
		synchronized (mSyncObject) {
			mTask= null;
			mCurrentValue= 0;
			
			// Amounts reported during the finished send are sent now; submitting 0 adds nothing to
			// the queue and only starts the send.
			if (mQueueOfPrices != 0) {
				//We have more transactions to process
				SubmitPushWooshPriceTag(0);
			}
		}
	}

	@Override
	public void taskStarted() {
		
	}
}
