/*
 * Looks up app resources by name at runtime through getIdentifier, so a missing resource yields
 * null, false or an empty string instead of failing. Most methods are independent lookups, and
 * several getters are thin wrappers over getStringValue. getUrls builds download URLs from the
 * urlsPrefix string plus the data resolution and texture name from PackFilesManager. It caches the
 * result in a static field for the life of the process.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class ResValuesManager {
	/**
	 * Set by the first getUrls call that gets past the cache check; a null result is not cached,
	 * so the lookup repeats on the next call.
	 */
	private static String[] mUrls = null;
	public static String getAppName(Context context) {
		int s_id = context.getResources().getIdentifier("app_name", "string",
				context.getPackageName());
		if (s_id == 0) {
			return null;
		}

		return context.getResources().getString(s_id);
	}
	
	public static int[] getResolutions(Context context) {
		int res_id = context.getResources().getIdentifier("resolutions",
				"array", context.getPackageName());
		if (res_id == 0) {
			return null;
		}

		return context.getResources().getIntArray(res_id);
	}
	
	public static String[] getUrls(Context context, PackFilesManager filesManager) {
		// Once the array is set, later calls return the same array even if filesManager now
		// reports another resolution.
		if (ResValuesManager.mUrls != null) {
			return mUrls;
		}
		int res_id = context.getResources().getIdentifier("urls", "array",
				context.getPackageName());
		int pref_id = context.getResources().getIdentifier("urlsPrefix", "string",
				context.getPackageName());
		String resTextures = context.getResources().getString(pref_id) + "/" + filesManager.GetDataResolution() + "/"
				 + filesManager.GetTexturesName() + "/";
		// With OBB packs there is a single URL, the texture folder plus main.obb, for example
		// prefix/R/T/main.obb where R and T come from filesManager; the urls array is not read.
		if (SupportedFeaturesHelper.isOBBPacksSupported()) {
			mUrls = new String[1];
			mUrls[0] = resTextures + "main.obb";
		} else
		{
			if (res_id == 0) {
				mUrls = null;
				return mUrls;
			}
			mUrls = new String[context.getResources().getStringArray(res_id).length];
			String[] urls = context.getResources().getStringArray(res_id);
			for (int i = 0; i < urls.length; i++) {
				// The audio pack name, matched in any letter case, goes straight under the prefix,
				// while every other entry goes under the resolution and texture folder.
				if (urls[i].equalsIgnoreCase("dataAudio.afgpack")) {
					mUrls[i] = context.getResources().getString(pref_id) + "/" + urls[i];
					Log.d("URLS", mUrls[i]);
				} else {
					mUrls[i] = resTextures + urls[i];
					Log.d("URLS", mUrls[i]);
				} 
				
			}
		}
		
		
		return mUrls;
	}
	
	public static int[] getResourcesSize(Context context) {
		int res_id = context.getResources().getIdentifier("resourcesSize", "array",
				context.getPackageName());
		if (res_id == 0) {
			return null;
		}

		return context.getResources().getIntArray(res_id);
	}
	
	public static String[] getUrlsResolutions(Context context) {
		int res_id = context.getResources().getIdentifier("urlsResolutions", "array",
				context.getPackageName());
		if (res_id == 0) {
			return null;
		}

		return context.getResources().getStringArray(res_id);
	}
	
	public static boolean getBoolValue(Context context, String param) {
		int id = context.getResources().getIdentifier(param, "bool", context.getPackageName());
		if (id == 0) {
			return false;
		}
		return context.getResources().getBoolean(id);
	}
	
	public static String getStringValue(Context context, String param) {
		int id = context.getResources().getIdentifier(param, "string", context.getPackageName());
		if (id == 0) {
			return "";
		}
		String value =  context.getResources().getString(id);
		// Missing and empty values both come back as an empty string, so callers test for length
		// rather than for null.
		if (value == null || value.length() == 0) {
			return "";
		}
		return value;
	}
	
	public static String getRemoteUpdatableResourcesFolder(Context context) {
		return getStringValue(context, "updatableResourcesPathPrefix");
	}
	
	public static String getWelberexServicesPath(Context context) {
		return getStringValue(context, "welberexServicesHttp");
	}
	
	public static String getWelberexServicesProtocolVersion(Context context) {
		return getStringValue(context, "welberexServicesProtocolVersion");
	}
	
	public static String useLocalDownloadableResources(Context context) {
		return getStringValue(context, "useLocalDownloadableResources");
	}
	
	public static String getOdnoklassnikiAppId(Context context) {
		return getStringValue(context, "OdnoklassnikiAppId");
	}
	
	public static String getOdnoklassnikiAppSecret(Context context) {
		return getStringValue(context, "OdnoklassnikiAppSecret");
	}
	
	public static String getOdnoklassnikiAppKey(Context context) {
		return getStringValue(context, "OdnoklassnikiAppKey");
	}
	
}
