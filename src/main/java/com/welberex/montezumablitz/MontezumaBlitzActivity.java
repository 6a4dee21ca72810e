/*
 * Game activity that feeds configuration strings to its GameActivity base, mostly read through
 * ResValuesManager. It schedules local notifications through AlarmManager and prepares the game
 * database before the base LoadGame runs. LoadGame moves a database found in the
 * updatable-resources SD folder into the app data folder. Failing that, it copies the packaged
 * asset there when no local copy exists, then rewrites a template copy from the asset whenever one
 * is available. Notifications are broadcasts to TimeNotification or EnergyNotification carrying
 * title and message extras, and CancelAllNotifications clears posted notifications and both kinds
 * of alarm.
 */
package com.welberex.montezumablitz;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.AppData;
import com.welberex.AppProperties;
import com.welberex.GameActivity;
import com.welberex.ResValuesManager;
import com.welberex.montezumablitz.notifications.EnergyNotification;
import com.welberex.montezumablitz.notifications.TimeNotification;
import com.welberex.montezumablitz.properties.MontezumaBlitzProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MontezumaBlitzActivity extends GameActivity {

	/**
	 * Holds the string given to SetStatisticsDetails; it is assigned before the session start is
	 * handed to the UI thread.
	 */
	private String m_details = null;  
	
	@Override
	protected void loadNativeLibs() {
		// Libraries are loaded in the listed order, with the game library last.
		LoadLibraryHelper("gnustl_shared");
		LoadLibraryHelper("amagic");
		LoadLibraryHelper("openal");		
		LoadLibraryHelper("TOMBlitz2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();		 	
	}

	@Override
	protected String getFlurryAPIKey() {
		return ResValuesManager.getStringValue(this, "flurryAPIKey");
	}	
	
	@Override
	protected String getFlurryUserId() {
		return GetUniqueId();
	}

	@Override
	public boolean IsSupportedGles2() {
		return true;
	}

	@Override
	public String GetGivenBalanceGroupId() {
		// A missing BALANCE_GROUP_ID metadata entry yields an empty string rather than null.
		String groupId = getValueFromAppMetadata("BALANCE_GROUP_ID");
		return groupId!=null ? groupId : "";
	}

	@Override
	public String GetRemoteUpdatableResourcesFolder() {
		return ResValuesManager.getRemoteUpdatableResourcesFolder(this);
	}	
	
	@Override
	public String GetWelberexServicesPath() {
		return ResValuesManager.getWelberexServicesPath(this);
	}
	
	@Override
	public String GetWelberexServicesProtocolVersion() {
		return ResValuesManager.getWelberexServicesProtocolVersion(this);
	}
	
	@Override
	public boolean UseLocalDownloadableResources() {
		String use = ResValuesManager.useLocalDownloadableResources(this);
		
		// Only the exact value "yes" turns this on; null or any other text, including "Yes", gives
		// false.
		return (use == null) ? false : (use.equals("yes"));
	}
	
	@Override
	public String GetOdnoklassnikiAppId() {
		return ResValuesManager.getOdnoklassnikiAppId(this);
	}
	
	@Override
	public String GetOdnoklassnikiAppSecret() {
		return ResValuesManager.getOdnoklassnikiAppSecret(this);
	}
	
	@Override
	public String GetOdnoklassnikiAppKey() {
		return ResValuesManager.getOdnoklassnikiAppKey(this);
	}
	
	@Override
	public void SetStatisticsDetails(String details)
	{
		m_details = details;
		// runOnUiThread starts the session at once when already on the UI thread, and otherwise
		// queues it, so this may be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StartStatisticsSesion();
			}
		});	
	}
	
	private void StartLocalNotification(int timeout, String title, String message, Class<?> notificationClass){
		// A timeout of zero or less schedules nothing and leaves any existing alarm of that kind
		// in place.
		if (timeout > 0) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, notificationClass);
			intent.putExtra("title", title);
			intent.putExtra("message", message); 

			// Request code 0 plus the target class form one alarm slot per class, since extras
			// play no part in matching; FLAG_CANCEL_CURRENT drops any earlier pending intent so
			// the new title and message are used.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pendingIntent);
			// Timeout is in seconds, so 90 gives 90000 ms past the current wall-clock time; a
			// timeout above 2147483 seconds overflows the int product.
			int delay = 1000 * timeout; 
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
					pendingIntent);
			Log.d("NOTIFY", "LocalNotification will start local notification in " + delay + "ms");			
		}		
	}
		
	@Override
	public void SetLocalTimeNotification(int timeout, String title, String message){
		StartLocalNotification(timeout, title, message, TimeNotification.class);
	}
	
	@Override
	public void SetLocalEnergyNotification(int timeout, String title, String message){
		StartLocalNotification(timeout, title, message, EnergyNotification.class);
	}	

	@Override
	public void CancelAllNotifications(){
		// Removes every notification this app has posted and the pending alarms of both kinds.
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
		mNotificationManager.cancelAll();		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// These intents match the scheduled ones by target class and request code 0, so the alarms
		// of both kinds are cancelled whatever their extras were.
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, TimeNotification.class), PendingIntent.FLAG_UPDATE_CURRENT));
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, EnergyNotification.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}	
	

	@Override
	public AppProperties GetAppProperties() {
		// Each call builds a new properties object, which reads resources, package info and the
		// unique id again.
		return new MontezumaBlitzProperties(this);
	}	
	
	@Override
	protected void LoadGame() {
	    try {
	    	
			// Folder strings are joined directly to the file name, so each folder path must end
			// with a separator.
			String dbDirSD = AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources();
			String dbDirLocal = AppData.GetPackFilesManager().GetAppDataDir();
			
			String dbPathSD = dbDirSD + "TOMBLITZ2.db";
			String dbPathLocal = dbDirLocal + "TOMBLITZ2.db";
			
			File dbFileSD = new File(dbPathSD); 
			// A database in the SD folder takes priority and is moved into app data, overwriting
			// any local copy; if the move fails, the SD file stays where it is.
			if(dbFileSD.exists())
			{
				if (!moveFile(dbDirSD, "TOMBLITZ2.db", dbDirLocal))
				{
					Log.w("GameActivity", "Failed to copy database to internal storage, must use database from SD card");
				}
				else
				{
					Log.i("GameActivity", "Successfully moved database to internal storage");
				}
			}
			else
			{
				File dbFileLocal = new File(dbPathLocal);
				// The packaged asset is copied only when no local database exists, so a local
				// database already there is kept.
				if(!dbFileLocal.exists())
		        {
			    	File dbDir = new File(dbDirLocal);
			    	if(!dbDir.exists()) dbDir.mkdirs();
			    
			    	InputStream iStream = AppData.GetPackFilesManager().GetAssetFileInputStream("TOMBLITZ2.db", null);
		        	if (iStream != null)
		        	{
			        	// The 1 MiB buffer is written only up to each read's count, so a short
			        	// final read writes just its bytes.
			        	byte[] buffer = new byte[1048576];
		                OutputStream output = new FileOutputStream(dbFileLocal);
		                int read = 0;
		                while ((read = iStream.read(buffer)) != -1) {
		                                output.write(buffer, 0, read);
		                }
		           	         
		                iStream.close();
		                output.close();
		        	}
		        }	
			}
			
			// The template is rewritten from the packaged asset on every load, whichever branch
			// ran above.
			String dbTemplatePath = dbDirLocal+"TOMBLITZ2_template.db";
			File dbTemplateFile = new File(dbTemplatePath);
			
			InputStream iStream = AppData.GetPackFilesManager().GetAssetFileInputStream("TOMBLITZ2.db", null);
        	if (iStream != null)
        	{
	        	byte[] buffer = new byte[1048576];
                OutputStream output = new FileOutputStream(dbTemplateFile);
                int read = 0;
                while ((read = iStream.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                }
           	         
                iStream.close();
                output.close();
        	}			
			
	    } catch (FileNotFoundException e) {
	          // Any file error is logged and rethrown unchecked, so super.LoadGame is not reached.
	          Log.e("Game", e.toString());
	          throw new RuntimeException(e);
	     } catch (IOException e) {
	          Log.e("Game", e.toString());
	          throw new RuntimeException(e);
	    }
	    
	    super.LoadGame();
	}	 
	
	/**
	 * Copies inputPath+inputFile to outputPath+inputFile and then deletes the source, returning
	 * true once the copy has been written and closed even if the delete fails. On any exception it
	 * returns false and keeps the source, though a partly written target may remain.
	 */
	private boolean moveFile(String inputPath, String inputFile, String outputPath) {
		boolean successul = false;

		InputStream in = null;
		OutputStream out = null;

		try {
		  
			//create output directory if it doesn't exist
			File dir = new File(outputPath); 
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			
			in = new FileInputStream(inputPath+inputFile);        
			out = new FileOutputStream(outputPath+inputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Nulling each stream after it is closed stops the finally block from closing it a
			// second time.
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			out = null;

			// delete the original file
			new File(inputPath+inputFile).delete(); 
			
			successul = true;
		}  
		catch (FileNotFoundException fnfe1) {
			Log.e("GameActivity", fnfe1.getMessage());
		}
		catch (Exception e) {
			Log.e("GameActivity", e.getMessage());
		}
		finally {
			// After an error, the streams left open are closed here.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e("GameActivity", e.getMessage());
			}
		}

		return successul;
	}		
}
