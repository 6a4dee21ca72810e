/*
 * Most methods forward to the GameActivity held in sm_activity, so Instance must run with a live
 * activity first or they throw NullPointerException. HttpDownload and HttpGet make their own
 * blocking requests, each with a fresh Apache client that is shut down in finally. HttpDownload
 * returns raw bytes, null for a non-200 status and an empty array on any exception. HttpGet
 * returns the body as text whatever the status and an empty string on failure. A few helpers do
 * local work: building an event map, defaulting a push registration id, opening the store page and
 * reading uptime.
 */
package com.welberex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NativeCallsReciever
{
	/**
	 * Shared by every forwarding method; it stays null until Instance runs and then holds the
	 * activity passed most recently.
	 */
	public static GameActivity sm_activity;
	static NativeCallsReciever sm_instance;

	private static String LOG_TAG = "NativeCallsReciever";

	/**
	 * Only the first call creates the instance; every call stores its activity, so a recreated
	 * activity replaces the destroyed one.
	 */
	public static NativeCallsReciever Instance(GameActivity activity)
	{
		if (sm_instance == null)
		{
			sm_instance = new NativeCallsReciever();
		}
		sm_activity = activity;

		return sm_instance;
	}

	public static byte[] ConvertJpegToPng(byte[] jpeg)
	{
		return sm_activity.ConvertJPGtoPNG(jpeg);
	}

	public static byte[] ConvertJpegToSquarePng(byte[] jpeg)
	{
		return sm_activity.ConvertJpgToSquarePng(jpeg);
	}

	public static String GetUDID()
	{
		return new String(sm_activity.getUDID());
	}

	/**
	 * Timeouts are in milliseconds, and zero means no timeout in this client. A 200 response
	 * yields the whole body, any other status yields null, and any exception yields an empty
	 * array, so callers can tell a rejected request from a failed one.
	 */
	public static byte[] HttpDownload(String url, 
										  int timeoutConnection,
										  int timeoutSocket)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DefaultHttpClient httpclient = null;
		try
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url); // Set the HTTP request

			// Execute HTTP Get Request
			HttpResponse response = httpclient.execute(httpget);	// could throw ClientProtocolException or IOException
			
			int code = response.getStatusLine().getStatusCode();
			
			Log.d(LOG_TAG, "Status code = " + code);
			
			if (code != HttpStatus.SC_OK)
			{
				// Returning here still runs the finally block, which shuts the client down without
				// the body being read.
				return null;
			}
			
			// read data
			InputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
			int nread = 0;
			// The body is copied in chunks of up to 128 bytes until read returns -1 at end of
			// stream; an empty body gives an empty array.
			byte[] tmp = new byte[128];
			
			while (true)
			{
				nread = inputStream.read(tmp);  // could throw IOException 
				
				if (-1==nread)  
			    { 
				 	break;
				}  
				else  
				{                     
		         	bos.write(tmp, 0, nread);  
		        }
			}

			inputStream.close();
		}
		catch(ClientProtocolException e)
		{
			// Every catch resets bos, so a failure midway through the read discards the bytes
			// already copied and the caller gets an empty array, never a partial body.
			Log.e(LOG_TAG, "HttpDownload ClientProtocolException: " + e);
			e.printStackTrace();
			bos.reset();
		}
		catch(ConnectTimeoutException e)
		{
			// The two timeout catches must stay ahead of the IOException catch, since both extend
			// IOException and Java rejects a catch that an earlier one already covers.
			Log.e(LOG_TAG, "HttpDownload ConnectTimeoutException: " + e);
			e.printStackTrace();
			bos.reset();
		}
		catch(SocketTimeoutException e)
		{
			Log.e(LOG_TAG, "HttpDownload SocketTimeoutException: " + e);
			e.printStackTrace();
			bos.reset();
		}
		catch(IOException e)
		{
			Log.e(LOG_TAG, "HttpDownload IOException: " + e);
			e.printStackTrace();
			bos.reset();
		}
		catch(Throwable e)
		{
			// Also catches errors such as OutOfMemoryError from a large body, so those end in an
			// empty array too.
			Log.e(LOG_TAG, "HttpDownload Throwable: " + e);
			e.printStackTrace();
			bos.reset();
		}
		finally
		{
			// Shutting the client down also releases a body left unread.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return bos.toByteArray();
	}

	/**
	 * Follows redirects and returns the body text for any status code, 404 included; only an
	 * exception turns the result into an empty string. Bytes are decoded with the platform default
	 * charset because the reader is made without one.
	 */
	public static String HttpGet(String url)
	{
		Logger.Debug(LOG_TAG, "HttpGet("+url+")");
		String content = new String();
		// Stays 999 when execute throws before a status arrives; the value is used only in the
		// debug message.
		int code = 999;
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();	
			HttpClientParams.setRedirecting(httpClient.getParams(), true);
			HttpGet httpGet = new HttpGet(url);			// Set the HTTP request
			HttpResponse response = httpClient.execute(httpGet);	// could throw ClientProtocolException or IOException
			
			code = response.getStatusLine().getStatusCode();
			
			// read data	
			InputStream content_in_stream = response.getEntity().getContent();
			BufferedReader buff_reader = new BufferedReader(new InputStreamReader(content_in_stream));

			// how many chars read
			int nread = 0;
			char[] tmp = new char[128];
			
			while (true)
			{
				// Reads up to 128 chars at a time and appends them until -1 marks end of stream.
				nread = buff_reader.read(tmp);	// could throw IOException
				if (-1 == nread)
			    { 
				 	break;
				}  
				else  
				{                     
		         	content += new String(tmp, 0, nread);  
		        }
			}
			
			buff_reader.close();
		}
		catch(ClientProtocolException e)
		{
			Log.e(LOG_TAG, "HttpGet ClientProtocolException: " + e);
			e.printStackTrace();
			content = "";
		}
		catch(IOException e)
		{
			Log.e(LOG_TAG, "HttpGet IOException: " + e);
			e.printStackTrace();
			content = "";
		}
		catch(Throwable e)
		{
			Log.e(LOG_TAG, "HttpGet Throwable: " + e);
			e.printStackTrace();
			content = "";
		}
		finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		// Logger.Debug discards its input, so this call and the one at the start log nothing,
		// though their strings are still built.
		Logger.Debug(LOG_TAG, "HttpGet Status code = " + code + ", returns: \"" + content + "\"");	
		return content;
	}
	
	public static String GetAppVersion()
	{
		return sm_activity.GetAppVersion();
	}
	
	public static String GetAppVersionCode()
	{
		return sm_activity.GetAppVersionCode(); 
	}
	
	public static String GetDeviceUpdatableResourcesFolder()
	{
		return sm_activity.GetDeviceUpdatableResourcesFolder();
	}
	
	public static String GetGivenBalanceGroupId()
	{
		return sm_activity.GetGivenBalanceGroupId();
	}
	
	public static String GetRemoteUpdatableResourcesFolder()
	{
		return sm_activity.GetRemoteUpdatableResourcesFolder();
	}

	public static String GetWelberexServicesPath()
	{
		return sm_activity.GetWelberexServicesPath();
	}

	public static String GetWelberexServicesProtocolVersion()
	{
		return sm_activity.GetWelberexServicesProtocolVersion();
	}
	
	public static void SetStatisticsDetails(String deviceName)
	{
		sm_activity.SetStatisticsDetails(deviceName);
	}
	
	public static void SetFlurryAPIKey(final String flurryKey, final String suffix)
	{
		sm_activity.SetFlurryAPIKey(flurryKey, suffix);
	}

	public static void ToastShow(final String message, final float offset, final int duration)
	{
		sm_activity.ToastNotification(message, offset, duration);
	}
	
	public static void ToastHide()
	{
		sm_activity.ToastHide();
	}

	public static boolean isOnline()
	{
		return sm_activity.isOnline();
	}

	public static boolean HasExpansionPatch()
	{
		return sm_activity.HasExpansionPatch();
	}
	
	/**
	 * Pairs keys[i] with values[i], so values needs at least as many entries as keys or an
	 * ArrayIndexOutOfBoundsException is thrown. Extra values are ignored, and a repeated key keeps
	 * its last value: for keys {"a","b","a"} and values {"1","2","3"} the map is {a=3, b=2}.
	 */
	public static void SendFlurryEvent(String event, String[] keys, String[] values, boolean timed)
	{
		Map <String, String> map = new HashMap<String, String>();
		
		for (int i = 0; i < keys.length; ++i)
		{
			map.put(keys[i], values[i]);
		}
		
		sm_activity.SendStatisticsEvent(event, map, timed);
	}
	
	/**
	 * Any Throwable from GCMRegistrar is logged, and a null id becomes an empty string, so callers
	 * always get a non-null result.
	 */
	public static String GetPushWooshRegistrationId()
	{
		String regId = "";
		try 
		{
			regId = GCMRegistrar.getRegistrationId(sm_activity);
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "Failed to get Pushwoosh registration id: " + e);
		}

		if(regId==null)
		{
			regId = "";
		}
		
		Logger.Debug(LOG_TAG, "Returning pushwoosh registration id: " + regId);
		return regId;
	}

	public static boolean IsApplicationInstalled(String packageName) 
	{
		return sm_activity.IsApplicationInstalled(packageName);
	}
	
	public static void ShowBrowser(String url) 
	{
		sm_activity.ShowBrowser(url);
	}
	
	public static String GoogleUsername() 
	{
		return sm_activity.GoogleUsername();
	}
	
	public static String MarketURL() 
	{
		return sm_activity.MarketURL();
	}
	
	public static String CountryIsoCode() 
	{
		return sm_activity.CountryIsoCode();
	}
	
	public static String MarketReferrer() 
	{
		return sm_activity.MarketReferrer();
	}
	
	/**
	 * Tries the store app's market: scheme first; if no activity handles it, the catch opens the
	 * same details page over plain HTTP instead.
	 */
	public static void OpenPlayMarketWithGame() 
	{
		String packageName = sm_activity.getApplicationContext().getPackageName();
		try 
		{
			sm_activity.startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			sm_activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
		
	}
	
	public static String ActualLanguage()
	{
		return sm_activity.ActualLanguage();
	}
	
	public static long GetFreeMemorySize()
	{
		return sm_activity.GetFreeMemorySize();
	}
	
	/**
	 * elapsedRealtime counts milliseconds since boot, and the int cast keeps only the low 32 bits.
	 * After 2^31 ms, about 24.8 days, the value turns negative.
	 */
	public static int ActualUpTime()
	{
		return (int)SystemClock.elapsedRealtime();
	}
	
	public static String[] GamePropertiesKeys()
	{
		return sm_activity.GetAppProperties().PropertiesKeys();
	}
	
	public static String[] GamePropertiesValues()
	{
		return sm_activity.GetAppProperties().PropertiesValues();
	}
	
	public static boolean IsWifiConnected()
	{
		return sm_activity.IsWifiConnected();
	}
	
	/**
	 * Only passes a message to the no-op Logger, so calling it has no visible effect.
	 */
	public static void ShowProgressView(float progress)
	{
		Logger.Debug(LOG_TAG, "ncr, ShowProgressView, " + progress + " begin ");
	}
	
	public static Object GetAssetsFileDescriptorData(String fileName)
	{
		return sm_activity.GetAssetsFileDescriptorData(fileName);
	}
	
	public static String GetResValue(String key)
	{
		return sm_activity.GetResValue(key);
	}
	
	public static void SetLocalTimeNotification(int deltaSeconds, String title, String text)
	{
		sm_activity.SetLocalTimeNotification(deltaSeconds,title ,text);
	}
	
	public static void SetLocalEnergyNotification(int deltaSeconds, String title, String text)
	{
		sm_activity.SetLocalEnergyNotification(deltaSeconds,title ,text);
	}
	
	public static void CancelAllNotifications()
	{
		sm_activity.CancelAllNotifications();
	}
	
	/**
	 * Private, so the only instance is the one Instance creates.
	 */
	private NativeCallsReciever()
	{
	}
}
