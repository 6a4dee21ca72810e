package com.google.android.gms.games;

/**
 * Stand-in for Play Games' Player: a player of the games service.
 */
public class Player {
	private final String mPlayerId;

	public Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
