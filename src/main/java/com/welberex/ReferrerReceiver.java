/*
 * Saves the referrer extra of any broadcast it receives into default shared preferences under the
 * key referrer, without checking the action.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver  {
	public static final String REFERRER = "referrer";
	private static final String TAG = "ReferrerReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			
			if (extras == null) {
				Log.w(TAG, "Referrer Intent extras is null");
				return;
			}

			String referrerId = extras.getString(REFERRER);

			Log.w(TAG, "Referrer is:<"+referrerId+">");
			
			// An empty string is still stored; only a missing extra is skipped, which leaves any
			// earlier value in place.
			if (referrerId == null) {
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(REFERRER, referrerId);
			editor.commit();
		} 
		catch (Exception e) {
			// Failures are only printed, so a bad broadcast does not crash the receiver.
			e.printStackTrace();
		}
	}	
}
