/*
 * Schedules the lives and energy notifications through NativeCallsReciever's static calls and
 * checks the scheduled alarms, the notifications they post and cancellation. Alarms are fired by
 * hand through ShadowAlarmManager, then the main looper is idled so the notifications are posted.
 * Each kind is expected under its own id, 311 for the time notification and 312 for energy, and
 * tapping one must resolve to the game activity.
 */
package com.welberex.montezumablitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welberex.NativeCallsReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

	@Test
	public void alarmsPostEachKindUnderItsOwnIdAndATapOpensTheGame() {
		MontezumaBlitzActivity game = TestGame.start();
		// The static calls reach the game through this field, so it is set before any of them.
		NativeCallsReciever.sm_activity = game;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));

		// A delay of 0 schedules no alarm.
		NativeCallsReciever.SetLocalTimeNotification(0, "Never", "Never");
		assertNull(alarms.peekNextScheduledAlarm());
		// Taken after the zero-delay call; delays are given in seconds and checked against this
		// with a 1000 ms tolerance, so 60 becomes about 60000 ms.
		long now = System.currentTimeMillis();
		NativeCallsReciever.SetLocalTimeNotification(60, "Lives", "Your lives are full");
		NativeCallsReciever.SetLocalEnergyNotification(120, "Energy", "Your energy is full");
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		assertEquals(60000, scheduled.get(0).getTriggerAtMs() - now, 1000);
		assertEquals(120000, scheduled.get(1).getTriggerAtMs() - now, 1000);
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled)
			alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Notification lives = posted.getNotification(311);
		assertEquals("Lives", lives.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your lives are full", lives.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Energy", posted.getNotification(312).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(lives.contentIntent).getSavedIntent();
		// Android fills targetActivity only for an activity-alias, so the tap intent must resolve
		// through an alias that points at the game activity.
		assertEquals(MontezumaBlitzActivity.class.getName(),
				game.getPackageManager().resolveActivity(tap, 0).activityInfo.targetActivity);

		NativeCallsReciever.SetLocalTimeNotification(1800, "Lives", "Your lives are full");
		NativeCallsReciever.SetLocalEnergyNotification(7200, "Energy", "Your energy is full");
		// Cancelling must clear both the posted notifications and the pending alarms, including
		// the two scheduled just before.
		NativeCallsReciever.CancelAllNotifications();
		assertEquals(0, posted.size());
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
