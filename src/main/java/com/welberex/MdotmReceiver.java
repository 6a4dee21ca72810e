package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reports the "referrer" extra, the package name and the telephony device id in one GET request.
 */
public class MdotmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// After this block referrer is never null, because a missing or unreadable extra becomes a
		// fixed marker string.
		String referrer;
		try {
			referrer = intent.getStringExtra("referrer");
			
			if (referrer == null)
				referrer = "null_referrer_found";
				
		} catch( Exception e ) {
			referrer = "exception_found_retrieving_referrer";
		}

		// Stays empty if the permission is missing or the device has no telephony id.
		String deviceId = "";
		
		try {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			  
            deviceId = tManager.getDeviceId();

		} catch (SecurityException e) {
		}
		if (deviceId == null)
			deviceId = "";
		
		try {
			String packageValue = context.getPackageName();
			
			if (packageValue == null)
				packageValue = "null_package";
			
			String url = "http://ads.mdotm.com/ads/receiver.php?referrer=" + URLEncoder.encode(referrer) + "&package=" + URLEncoder.encode(packageValue) + "&deviceid=" + URLEncoder.encode(deviceId);
			

			// The response is never read, and any failure ends the request silently. The request
			// runs off the main thread, where the platform refuses network calls, and the
			// broadcast stays pending until it ends.
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpGet httpget = new HttpGet(url);
			final PendingResult pending = goAsync();
			new Thread() {
				@Override
				public void run() {
					try {
						// Execute HTTP Get Request
						httpclient.execute(httpget);
					} catch(Exception e) {
					} finally {
						// Shutting the client down also releases the unread response.
						httpclient.getConnectionManager().shutdown();
						if (pending != null)
							pending.finish();
					}
				}
			}.start();
		} catch(Exception e) {
			return;
		}

	}

}
