/*
 * Builds a conversion-tracking GET request from a track id and key read through ResValuesManager,
 * the first non-loopback IPv4 address and the Android ID. It then sends the request through
 * NativeCallsReciever.HttpGet, which blocks TrackApp's caller until the response is read.
 */
package com.welberex;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class LeadBoltTracker
{
	private static String SECRET_KEY_VALUE_ID = "LeadBoltSecretKey";
	private static String TRACK_ID_VALUE_ID = "LeadBoltTrackID";
	
	public static void TrackApp(Context context)
	{
		// Values go in as they are, without URL encoding, and a null from any helper becomes the
		// text "null" in the query.
		String trackRequest =
				"http://ad.leadbolt.net/conv?track_id=" + TrackId(context) +
				"&key=" +             SecretKey(context) +
				"&client_ip=" +       UserIpAddress() +
				"&pf=2" +
				"&dev_id=" +           AndroidId(context);
		
		// the part from the secret key on is left out of the log
		Log.w("LeadBoltTracker", "Request:" + trackRequest.substring(0, trackRequest.indexOf("&key=")));
		// The response body that HttpGet returns is discarded, and a failure there is only logged.
		NativeCallsReciever.HttpGet(trackRequest);
	}
	
	private static String AndroidId(Context context)
	{
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	private static String TrackId(Context context)
	{
		return ResValuesManager.getStringValue(context, TRACK_ID_VALUE_ID);
	}
	
	private static String SecretKey(Context context)
	{
		return ResValuesManager.getStringValue(context, SECRET_KEY_VALUE_ID);
	}
	
	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first IPv4
	 * address that is not loopback. It returns null if there is none or if enumeration throws
	 * SocketException.
	 */
	private static String UserIpAddress()
	{
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
					{
						return inetAddress.getHostAddress();
				    }
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
}
