/*
 * Receives an alarm broadcast and posts a notification whose ticker, title and text come from the
 * intent's message and title extras. The notification id comes from NotificationId, which
 * subclasses override; this base class returns 0. Tapping the notification opens
 * TreasuresOfMontezumaActivity in the app's own package, and auto-cancel then removes it.
 */
package com.welberex.montezumablitz.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welberex.montezumablitz.R;

public class LocalNotification extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NOTIFY", "LocalNotification onReceive");		
		final int NOTIFICATION_ID = NotificationId();
		
		NotificationCompat.Builder mBuilder;
	    mBuilder = new NotificationCompat.Builder(context)
	    .setSmallIcon(R.drawable.ic_notification)
	    .setAutoCancel(true)
	    .setTicker(intent.getStringExtra("message"))
	    .setContentTitle(intent.getStringExtra("title"))
        .setContentText(intent.getStringExtra("message"));

	    Intent notificationIntent = new Intent();

	    notificationIntent.setClassName(context, context.getPackageName()+".TreasuresOfMontezumaActivity");
	    
	    // Using the notification id as the request code keeps each subclass's content intent
	    // distinct, and posting under the same id replaces an earlier notification of that kind.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    mBuilder.setContentIntent(contentIntent);
	    NotificationManager mNotificationManager =
	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());		
	}
	
	public int NotificationId() {
		return 0;
	}
}
