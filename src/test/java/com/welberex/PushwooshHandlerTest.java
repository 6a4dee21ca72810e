/*
 * Checks push registration and message handling on a fresh activity, then the revenue tag uploads
 * made from purchase reports. For the upload tests, startUploads sends AsyncTask work into the
 * uploads list instead of running it, so each upload runs only when a test calls run on it. This
 * lets a test queue several reports while one upload is still pending. Log lines are collected per
 * tag with GameServicesTest.logs.
 */
package com.welberex;

import static com.welberex.GameServicesTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.montezumablitz.TestGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Push: registration at start, push and register events, and the revenue tag uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class PushwooshHandlerTest {
	@Test
	public void registersAtStartAndHandsOnPushMessages() {
		NativeCallsReciever.sm_instance = null; // a new process: the engine calls this start's activity
		ActivityController<MontezumaBlitzActivity> start = Robolectric.buildActivity(MontezumaBlitzActivity.class).create();
		// The registration id stays empty until start and resume. After the looper is idled it
		// must be 36 characters long.
		assertEquals("", NativeCallsReciever.GetPushWooshRegistrationId());
		start.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(36, NativeCallsReciever.GetPushWooshRegistrationId().length());

		MontezumaBlitzActivity game = start.get();
		// The action name is built from the package name; the handler is expected to log the title
		// from the JSON extra.
		game.sendBroadcast(new Intent(game.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", "{\"title\":\"Energy is full\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Pushwoosh message: registered", "Pushwoosh message: Energy is full"),
				logs("PushwooshHandler"));
	}

	private GameView view;
	private final List<Runnable> uploads = new ArrayList<Runnable>();

	private ConnectivityManager startUploads() {
		MontezumaBlitzActivity game = TestGame.start();
		view = (GameView) game.findViewById(TestGame.GAME_VIEW_ID);
		// Every AsyncTask now lands in uploads, so no upload runs until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(uploads::add);
		return game.getSystemService(ConnectivityManager.class);
	}

	@Test
	public void revenueWaitsForTheRunningUploadAndAFailedOneGoesWithTheNext() {
		ConnectivityManager network = startUploads();
		NetworkInfo online = network.getActiveNetworkInfo();

		// REVENUE is a running total in cents. 2.50 queues one upload, 1.00 arrives while that
		// upload is pending and gets its own follow-up upload, and 0.00 queues nothing. This gives
		// 250, then 250+100=350.
		view.ReportToAppsFlyerAPI("purchase", "USD 2.50");
		view.ReportToAppsFlyerAPI("purchase", "$1.00");
		view.ReportToAppsFlyerAPI("purchase", "USD 0.00");
		uploads.remove(0).run();
		uploads.remove(0).run();
		assertTrue(uploads.isEmpty());
		assertEquals(Arrays.asList("Tag REVENUE=250", "Tag REVENUE=350"), logs("PushManager"));

		shadowOf(network).setActiveNetworkInfo(null);
		// With no active network this upload fails and nothing is queued again right away. The
		// next purchase of 1.50 then sends 350+300+150=800.
		view.ReportToAppsFlyerAPI("purchase", "$3.00");
		uploads.remove(0).run();
		assertTrue(uploads.isEmpty()); // no resend at once
		shadowOf(network).setActiveNetworkInfo(online);
		view.ReportToAppsFlyerAPI("purchase", "$1.50");
		uploads.remove(0).run();
		assertTrue(uploads.isEmpty());
		assertEquals(Arrays.asList("Tag REVENUE=250", "Tag REVENUE=350", "Tag REVENUE=800"), logs("PushManager"));
	}

	@Test
	public void pricesAreSentInWholeCentsAndOnlyWhenAbove0() {
		startUploads();
		view.ReportToAppsFlyerAPI("purchase", "$19.99");
		uploads.remove(0).run();
		// Three reports after the first run give a single upload. 1.15 adds 115, so 1999+115=2114,
		// while "free" and a negative price add nothing.
		for (String price : new String[] { "USD 1.15", "free", "$-2.00" })
			view.ReportToAppsFlyerAPI("purchase", price);
		uploads.remove(0).run();
		assertTrue(uploads.isEmpty());
		assertEquals(Arrays.asList("Tag REVENUE=1999", "Tag REVENUE=2114"), logs("PushManager"));
	}
}
