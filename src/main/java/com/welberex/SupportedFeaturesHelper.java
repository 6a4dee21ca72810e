/*
 * Answers feature-flag queries from a string-array resource named supported_features. Init loads
 * the array into a static field, and each query method reports whether its fixed name appears in
 * it, ignoring case. Until Init runs with a context whose package has that resource, every query
 * returns false, so Init must be called before the first check.
 */
package com.welberex;

import android.content.Context;

public class SupportedFeaturesHelper {
	/**
	 * Stays null if the resource is missing, and Init never clears an array it loaded earlier.
	 */
	private static String[] mSupportedFeatures = null;
	
	public static void Init(Context context) {
		int res_id = context.getResources().getIdentifier(
				"supported_features", "array", context.getPackageName());
		if (res_id == 0) {
			return;
		}

		mSupportedFeatures = context.getResources()
				.getStringArray(res_id);
	}
	
	/**
	 * Returns the array itself, so a caller that changes it alters later answers.
	 */
	static String[] getSupportedFeatures() {
		return mSupportedFeatures;
	}
	
	public static boolean isApkExpansionsSupported() {
		return IsFeaturesSupported("apk_expansion_packs");
	}
	
	public static boolean isOBBPacksSupported() {
		return IsFeaturesSupported("obb_packs");
	}
	
	public static boolean isAutorotateSupported() {
		return IsFeaturesSupported("support_autorotate");
	}
	
	public static boolean isResourcesUpdatable() {
		return IsFeaturesSupported("updatable_resources");
	}
	
	public static boolean isWelberexVersion() {
		return IsFeaturesSupported("welberex_version");
	}
	
	public static boolean isAmazonVersion() {
		return IsFeaturesSupported("amazon_version");
	}
	
	public static boolean isStrictModeEnabled() {
		return IsFeaturesSupported("enable_strict_mode");
	}
	
	public static boolean isFacebookEnabled() {
		return IsFeaturesSupported("enable_facebook");
	}
	
	public static boolean isOdnoklassnikiEnabled() {
		return IsFeaturesSupported("enable_odnoklassniki");
	}
	
	public static boolean AreGooglePlayServicesEnabled() {
		return IsFeaturesSupported("enable_google_play_services");
	}
	
	public static boolean isWelberexStatisticsEnabled() {
		return IsFeaturesSupported("enable_welberex_statistics");
	}
	
	public static boolean isWelberexPropertiesEnabled() {
		return IsFeaturesSupported("enable_welberex_properties");
	}
	
	public static boolean isGettingReferrerEnabled() {
		return IsFeaturesSupported("enable_getting_referrer");
	}
	
	public static boolean isCustomMoreGamesURL() {
		return IsFeaturesSupported("more_games_custom_url");
	}
	
	public static boolean isOpenFeintEnabled() {
		return IsFeaturesSupported("enable_openfeint");
	}
	
	public static boolean isPushWooshSupported() {
		return IsFeaturesSupported("enable_pushwoosh");
	}
	
	public static boolean isAppsFlyerSupported(){
		// The flag name is spelled apps_flayer, so the resource entry must use that exact
		// spelling.
		return IsFeaturesSupported("enable_apps_flayer");
	}
	
	public static boolean isTapJoySupported(){
		return IsFeaturesSupported("enable_tap_joy");
	}
	
	public static boolean isLeadBoltSupported() {
		return IsFeaturesSupported("enable_leadbolt");
	}
	
	public static boolean isFlurryReportFromEngineDisabled() {
		// Listing this entry turns a report off rather than on.
		return IsFeaturesSupported("disable_engine_flurry_report");
	}
	
	private static boolean IsFeaturesSupported(String feature) {
		if(mSupportedFeatures == null) {
			return false;
		}

		for (int i = 0; i < mSupportedFeatures.length; i++) {
			// A linear scan over the whole list; for example, OBB_Packs in the resource matches
			// the query for obb_packs.
			if (mSupportedFeatures[i].equalsIgnoreCase(feature)) {
				return true;
			}
		}
		return false;
	}
}
