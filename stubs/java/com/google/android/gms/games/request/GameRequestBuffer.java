package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' GameRequestBuffer: the requests of one answer, until released.
 */
public class GameRequestBuffer {
	private final ArrayList<GameRequest> mRequests;

	public GameRequestBuffer(List<GameRequest> requests) {
		mRequests = new ArrayList<GameRequest>(requests);
	}

	public int getCount() {
		return mRequests.size();
	}

	public GameRequest get(int position) {
		return mRequests.get(position);
	}

	public void release() {
		mRequests.clear();
	}
}
