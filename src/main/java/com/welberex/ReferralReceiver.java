/*
 * Stores the install referrer from a store referral broadcast in default shared preferences under
 * referrerValue. The static Referrer method reads it back and returns an empty string until a
 * value has been saved.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver  {
	private static final String REFERRER_ID = "referrer";
	private static final String REFERRER_KEY = "referrerValue";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                   return;
            }
            String action = intent.getAction();
            // Other actions are ignored, and a null action would throw here and be caught below.
            if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
                   return;
            }
            String referrerId = extras.getString(REFERRER_ID);
            
            Log.i("ReferralReceiver::onReceive", "Referrer is <" + referrerId + ">");
            
            // A null or empty referrer leaves any earlier saved value unchanged.
            if ((referrerId == null) || (referrerId.length() == 0)) {return;}
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REFERRER_KEY, referrerId);
            // commit writes synchronously, so the value is stored before onReceive returns.
            editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String Referrer(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(REFERRER_KEY, "");
	}
}
