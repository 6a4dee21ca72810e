package com.google.android.gms.games.request;

/**
 * Stand-in for Play Games' OnRequestReceivedListener: told when a request reaches the player or
 * leaves the inbox.
 */
public interface OnRequestReceivedListener {
	void onRequestReceived(GameRequest request);

	void onRequestRemoved(String requestId);
}
