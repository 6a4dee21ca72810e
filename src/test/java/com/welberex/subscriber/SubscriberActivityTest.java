/*
 * Follows OpenEmailApp from the game view to SubscriberActivity, then on to the email app's SENDTO
 * draft. SubscriberActivity is built by Robolectric from the very intent the game started.
 */
package com.welberex.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welberex.GameView;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriberActivityTest {

	@Test
	public void openEmailAppHandsTheNewsDraftToTheEmailApp() {
		MontezumaBlitzActivity game = TestGame.start();
		// Drops what the game started while starting up, so the next started activity is the one
		// OpenEmailApp asks for.
		shadowOf(game).clearNextStartedActivities();
		((GameView) game.findViewById(777)).OpenEmailApp(); // StartGame gives the game view this id
		// The launch is seen only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(SubscriberActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Montezuma Blitz", opened.getStringExtra("Application Name"));

		SubscriberActivity subscriber = Robolectric.buildActivity(SubscriberActivity.class, opened).setup().get();
		Intent draft = shadowOf(subscriber).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, draft.getAction());
		assertEquals("mailto:", draft.getDataString());
		assertTrue(draft.getStringExtra(Intent.EXTRA_SUBJECT).contains("Montezuma Blitz"));
		// Once it has handed on the draft, SubscriberActivity finishes itself.
		assertTrue(subscriber.isFinishing());
	}
}
