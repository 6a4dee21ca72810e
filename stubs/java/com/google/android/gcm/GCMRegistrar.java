package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for GCM's GCMRegistrar: registering gives the device a new id, kept in the app's
 * preferences; "" until then.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "gcm_registrar";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}
}
