package com.google.android.gms.games;

/**
 * Stand-in for Play Games' GamesActivityResultCodes: the result a games screen gives when the
 * connection must be made again.
 */
public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
