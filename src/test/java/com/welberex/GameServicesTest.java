/*
 * Checks what the statistics and attribution layers write to Robolectric's captured log when the
 * game starts and stops, and when it reports events, revenue and an install referrer. It also
 * checks that service settings are loaded when the activity starts. The logs helper collects one
 * tag's messages in order, so each test compares the full expected sequence.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.utils.general.InstallBroadcastReceiver;
import com.welberex.f2p.common.ConfigParseUtils;
import com.welberex.montezumablitz.MontezumaBlitzActivity;
import com.welberex.properties.WelberexProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void statisticsSessionFollowsStartAndStopAndKeepsEvents() {
		ActivityController<MontezumaBlitzActivity> game = Robolectric.buildActivity(MontezumaBlitzActivity.class).setup();
		String user = game.get().GetUniqueId();
		// Parameter names and values are parallel arrays; the expected log shows them as a map,
		// with level before stars.
		NativeCallsReciever.SendFlurryEvent("level_won", new String[] { "stars", "level" }, new String[] { "2", "3" }, false);
		// Pausing and stopping end the session, which is the last logged line.
		game.pause().stop();
		assertEquals(Arrays.asList("session started: user " + user, "event level_won {level=3, stars=2}: user " + user,
				"session ended: user " + user), logs("WelberexStatisticsAPI"));
	}

	@Test
	public void startRevenueAndReferrerReachAppsFlyer() {
		Robolectric.buildActivity(MontezumaBlitzActivity.class).setup();
		AnalyticsFacade.trackRevenue("EUR", 1.99f);
		// The referrer broadcast is handed straight to a new receiver instead of being sent
		// through the system.
		new InstallBroadcastReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends"));
		String name = app.getPackageName();
		assertEquals(Arrays.asList("launch " + name, "event purchase 1.99 EUR " + name, "referrer utm_source=friends"),
				logs("AppsFlyerLib"));
	}

	@Test
	public void settingsAreLoadedAtStart() throws Exception {
		// Empties the static properties, so the checks below can pass only if starting the
		// activity loads them again.
		ReflectionHelpers.setStaticField(WelberexProperties.class, "sProperties", new Properties());
		Robolectric.buildActivity(MontezumaBlitzActivity.class).setup();
		assertEquals("montezumablitz", ConfigParseUtils.getAppId(app));
		assertEquals("http://localhost:18480/services/balance", ConfigParseUtils.getServiceUrl(app, "balance"));
		assertEquals("http://localhost:18480/services/push", ConfigParseUtils.getServiceUrl(app, "push"));
	}
}
