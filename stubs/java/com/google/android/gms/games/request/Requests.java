/*
 * Holds the answers of the requests calls as plain classes built by Games.Requests; getRequests
 * keeps only requests whose type equals the one asked.
 */
package com.google.android.gms.games.request;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' Requests: the answers of the requests calls (Games.Requests makes
 * them).
 */
public interface Requests {
	class LoadRequestsResult {
		private final Status mStatus;
		private final List<GameRequest> mRequests;

		public LoadRequestsResult(Status status, List<GameRequest> requests) {
			mStatus = status;
			mRequests = requests;
		}

		public Status getStatus() {
			return mStatus;
		}

		public GameRequestBuffer getRequests(int type) {
			ArrayList<GameRequest> ofType = new ArrayList<GameRequest>();
			for (GameRequest request : mRequests) {
				if (request.getType() == type) {
					ofType.add(request);
				}
			}
			return new GameRequestBuffer(ofType);
		}
	}

	class UpdateRequestsResult {
		private final Map<String, Integer> mOutcomes;

		public UpdateRequestsResult(Map<String, Integer> outcomes) {
			mOutcomes = outcomes;
		}

		public Set<String> getRequestIds() {
			return mOutcomes.keySet();
		}

		public int getRequestOutcome(String requestId) {
			return mOutcomes.get(requestId);
		}
	}
}
