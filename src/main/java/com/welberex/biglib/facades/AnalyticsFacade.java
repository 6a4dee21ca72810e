package com.welberex.biglib.facades;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welberex.SupportedFeaturesHelper;

/**
 * Hands the start and the revenue to AppsFlyer when "enable_apps_flayer" is on. Revenue needs
 * the context kept at the start.
 */
public class AnalyticsFacade {
	private static final String REVENUE_EVENT = "purchase";
	private static Context sContext = null;

	public static void onApplicationStarted(Activity activity) {
		if (!SupportedFeaturesHelper.isAppsFlyerSupported()) {
			return;
		}
		sContext = activity.getApplicationContext();
		AppsFlyerLib.sendTracking(sContext);
	}

	public static void trackRevenue(String currency, float amount) {
		if (!SupportedFeaturesHelper.isAppsFlyerSupported() || sContext == null) {
			return;
		}
		AppsFlyerLib.setCurrencyCode(currency);
		AppsFlyerLib.sendTrackingWithEvent(sContext, REVENUE_EVENT, String.valueOf(amount));
	}
}
