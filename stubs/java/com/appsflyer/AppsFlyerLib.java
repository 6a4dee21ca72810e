// Stand-in for the AppsFlyer SDK's AppsFlyerLib (install and revenue tracking). No tracking
// server is reached: it records in the log (tag "AppsFlyerLib") what it is handed.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib extends BroadcastReceiver {
	private static final String TAG = "AppsFlyerLib";
	private static String sCurrencyCode = "USD";

	public static void sendTracking(Context context) {
		Log.i(TAG, "launch " + context.getPackageName());
	}

	public static void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event " + eventName + " " + eventValue + " " + sCurrencyCode + " " + context.getPackageName());
	}

	/** The install broadcast: keeps its referrer. */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "referrer " + intent.getStringExtra("referrer"));
	}
}
