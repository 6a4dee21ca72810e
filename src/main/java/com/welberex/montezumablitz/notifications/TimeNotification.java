/*
 * Local notification receiver that posts, and replaces, notifications under id 311.
 */
package com.welberex.montezumablitz.notifications;

public class TimeNotification extends LocalNotification{
	private int NOTIFICATION_ID = 311;
	
	@Override
	public int NotificationId() {
		return NOTIFICATION_ID;
	}
}
