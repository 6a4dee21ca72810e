package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arellomobile.android.push.exception.PushWooshException;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Pushwoosh's PushManager. onStartup registers the device with GCM (once; the id is
 * kept) on the main thread's next turn and then broadcasts the register event (or the register
 * error event when no sender id is set) to the app. Tags are kept for the device in the app's
 * preferences: sendTags needs a connected network, else it reports an error; an incremental tag
 * adds to the stored number.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	private static final String TAGS_PREFERENCES = "pushwoosh_tags";
	private static final String INCREMENT = "increment";

	private final String mAppId;
	private final String mSenderId;

	public PushManager(Context context, String appId, String senderId) {
		mAppId = appId;
		mSenderId = senderId;
	}

	public void onStartup(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent event = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
				event.setPackage(context.getPackageName());
				if (mSenderId == null || mSenderId.length() == 0) {
					event.putExtra("REGISTER_ERROR_EVENT", "no sender id for " + mAppId);
				} else {
					if (GCMRegistrar.getRegistrationId(context).length() == 0) {
						GCMRegistrar.register(context, mSenderId);
					}
					event.putExtra("REGISTER_EVENT", GCMRegistrar.getRegistrationId(context));
				}
				context.sendBroadcast(event);
			}
		});
	}

	public static Map<String, Object> incrementalTag(Integer value) {
		Map<String, Object> tag = new HashMap<String, Object>();
		tag.put("operation", INCREMENT);
		tag.put("value", value);
		return tag;
	}

	/** Answers in the calling thread. Tags whose increment meets a non-number are skipped. */
	public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callback) {
		callback.taskStarted();

		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			callback.onSentTagsError(new PushWooshException("No network connection"));
			return;
		}

		SharedPreferences stored = context.getSharedPreferences(TAGS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stored.edit();
		Map<String, String> skipped = new HashMap<String, String>();
		for (Map.Entry<String, Object> tag : tags.entrySet()) {
			String value = String.valueOf(tag.getValue());
			if (tag.getValue() instanceof Map && INCREMENT.equals(((Map<?, ?>) tag.getValue()).get("operation"))) {
				try {
					long sum = Long.parseLong(stored.getString(tag.getKey(), "0"))
							+ ((Number) ((Map<?, ?>) tag.getValue()).get("value")).longValue();
					value = Long.toString(sum);
				} catch (NumberFormatException e) {
					skipped.put(tag.getKey(), "not a number");
					continue;
				}
			}
			editor.putString(tag.getKey(), value);
			Log.i(TAG, "Tag " + tag.getKey() + "=" + value);
		}
		editor.commit();
		callback.onSentTagsSuccess(skipped);
	}
}
