/*
 * Application that runs the GameApp setup and then logs the telephony device id and the ANDROID_ID
 * setting at verbose level under the DEVICE tag.
 */
package com.welberex.montezumablitz;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberex.GameApp;

public class MontezumaBlitzApplication extends GameApp{

	 @Override
	public void onCreate() {
		super.onCreate();
		
		printDeviceInfo();
	}
	 
	private void printDeviceInfo(){
		// Any exception from these lookups is caught and ignored, so application startup
		// continues.
		try{
			TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			
			String tmDevice = "" + tm.getDeviceId();
	        String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
	        
	        Log.v("DEVICE","Device id " + tmDevice + " androidId " + androidId);
		}
		catch (Exception e){
			
		}
	}
}
