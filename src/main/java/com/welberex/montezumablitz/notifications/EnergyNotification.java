/*
 * Local notification receiver that posts, and replaces, notifications under id 312.
 */
package com.welberex.montezumablitz.notifications;

public class EnergyNotification extends LocalNotification{
	private int NOTIFICATION_ID = 312;
	
	@Override
	public int NotificationId() {
		return NOTIFICATION_ID;
	}
}
