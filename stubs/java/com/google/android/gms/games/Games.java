/*
 * Imitates the Play Games API in process memory only: achievements, best scores, event counts, the
 * quest and the request inbox last for the process and go to no server, and the client argument is
 * ignored except in getCurrentPlayer and signOut.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the Play Games API (Games). It holds the signed-in player's account for the
 * process: the player, an inbox of three gifts from friends (one sent with plain text rather than
 * the game's JSON), one accepted quest that an event completes, achievements and best leaderboard
 * scores. Screens are intents for the caller to start for result; requests answer at once.
 */
public final class Games {
	public static final String API = "games";
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final QuestsApi Quests = new QuestsApi();
	public static final EventsApi Events = new EventsApi();
	public static final RequestsApi Requests = new RequestsApi();
	public static final PlayersApi Players = new PlayersApi();

	private static final String TAG = "Games";
	private static final Player CURRENT_PLAYER = new Player("g_player_1");

	private Games() {
	}

	/**
	 * Returns nothing and only disconnects, whereas the real Games.signOut returns a PendingResult
	 * with its Status.
	 */
	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}

	private static Intent screen(String name) {
		return new Intent("com.google.android.gms.games.SHOW_" + name);
	}

	public static final class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? CURRENT_PLAYER : null;
		}
	}

	public static final class AchievementsApi {
		private final HashSet<String> mUnlocked = new HashSet<String>();
		private final HashMap<String, Integer> mSteps = new HashMap<String, Integer>();

		public void unlock(GoogleApiClient client, String id) {
			mUnlocked.add(id);
			Log.i(TAG, "Achievement unlocked: " + id);
		}

		public void increment(GoogleApiClient client, String id, int steps) {
			setSteps(client, id, steps + (mSteps.containsKey(id) ? mSteps.get(id) : 0));
		}

		public void setSteps(GoogleApiClient client, String id, int steps) {
			// Steps never go back.
			if (!mSteps.containsKey(id) || mSteps.get(id) < steps) {
				mSteps.put(id, steps);
			}
			Log.i(TAG, "Achievement " + id + " steps: " + mSteps.get(id));
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return screen("ACHIEVEMENTS");
		}
	}

	public static final class LeaderboardsApi {
		private final HashMap<String, Long> mBest = new HashMap<String, Long>();

		/**
		 * Higher is always better here, whereas a real leaderboard can be set so that lower scores
		 * rank first.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!mBest.containsKey(leaderboardId) || mBest.get(leaderboardId) < score) {
				mBest.put(leaderboardId, score);
			}
			Log.i(TAG, "Score " + score + " submitted to " + leaderboardId + ", best " + mBest.get(leaderboardId));
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return screen("LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		}
	}

	public static final class EventsApi {
		private final HashMap<String, Long> mCounts = new HashMap<String, Long>();

		public void increment(GoogleApiClient client, String eventId, int steps) {
			long count = steps + (mCounts.containsKey(eventId) ? mCounts.get(eventId) : 0);
			mCounts.put(eventId, count);
			Log.i(TAG, "Event " + eventId + ": " + count);
			Quests.onEventCount(eventId, count);
		}
	}

	public static final class QuestsApi {
		private Quest mQuest = new Quest("quest_gems", new Milestone("quest_gems_m1", "event_gems_collected", 100), Quest.STATE_ACCEPTED);
		private QuestUpdateListener mListener;

		public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
			return screen("QUESTS").putExtra("quest_selectors", questSelectors);
		}

		public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
			mListener = listener;
		}

		/**
		 * Only logs whether the milestone can be claimed: unlike the real claim it returns no
		 * PendingResult and leaves the quest completed, so the same milestone reads claimable
		 * again.
		 */
		public void claim(GoogleApiClient client, String questId, String milestoneId) {
			boolean claimable = mQuest.getState() == Quest.STATE_COMPLETED && mQuest.getQuestId().equals(questId)
					&& mQuest.getCurrentMilestone().getMilestoneId().equals(milestoneId);
			Log.i(TAG, "Quest " + questId + " milestone " + milestoneId + (claimable ? " claimed" : " not claimable"));
		}

		private void onEventCount(String eventId, long count) {
			Milestone milestone = mQuest.getCurrentMilestone();
			if (mQuest.getState() == Quest.STATE_ACCEPTED && milestone.getEventId().equals(eventId) && count >= milestone.getTargetProgress()) {
				mQuest = new Quest(mQuest.getQuestId(), milestone, Quest.STATE_COMPLETED);
				if (mListener != null) {
					mListener.onQuestCompleted(mQuest);
				}
			}
		}
	}

	public static final class RequestsApi {
		private static final int DIRECTION_INBOUND = 0;
		private static final int OUTCOME_SUCCESS = 0;
		private static final int OUTCOME_FAIL = 1;

		private final ArrayList<GameRequest> mInbox = new ArrayList<GameRequest>();
		private OnRequestReceivedListener mListener;

		private RequestsApi() {
			mInbox.add(gift("req_1001", "{\"sender_uid\":\"g_player_2\",\"gift_id\":1,\"gift_count\":1}"));
			mInbox.add(gift("req_1002", "one life"));
			mInbox.add(gift("req_1003", "{\"sender_uid\":\"g_player_3\",\"gift_id\":2,\"gift_count\":5}"));
		}

		private static GameRequest gift(String requestId, String data) {
			return new GameRequest(requestId, GameRequest.TYPE_GIFT, data.getBytes(), GameRequest.STATUS_PENDING);
		}

		private int find(String requestId) {
			for (int idx = 0; idx < mInbox.size(); ++idx) {
				if (mInbox.get(idx).getRequestId().equals(requestId)) {
					return idx;
				}
			}
			return -1;
		}

		/** Only inbound requests are held; types is a mask of request types. */
		public PendingResult<Requests.LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types, int sortOrder) {
			// sortOrder is ignored and matches come in inbox order, whereas the real call sorts
			// them.
			ArrayList<GameRequest> found = new ArrayList<GameRequest>();
			if (requestDirection == DIRECTION_INBOUND) {
				for (GameRequest request : mInbox) {
					if ((request.getType() & types) != 0) {
						found.add(request);
					}
				}
			}
			return new PendingResult<Requests.LoadRequestsResult>(new Requests.LoadRequestsResult(new Status(GamesStatusCodes.STATUS_OK), found));
		}

		/** A pending request becomes accepted; any other id (unknown, already accepted) fails. */
		public PendingResult<Requests.UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
			LinkedHashMap<String, Integer> outcomes = new LinkedHashMap<String, Integer>();
			for (String requestId : requestIds) {
				int idx = find(requestId);
				if (idx >= 0 && mInbox.get(idx).getStatus() == GameRequest.STATUS_PENDING) {
					GameRequest request = mInbox.get(idx);
					mInbox.set(idx, new GameRequest(requestId, request.getType(), request.getData(), GameRequest.STATUS_ACCEPTED));
					outcomes.put(requestId, OUTCOME_SUCCESS);
				} else {
					outcomes.put(requestId, OUTCOME_FAIL);
				}
			}
			return new PendingResult<Requests.UpdateRequestsResult>(new Requests.UpdateRequestsResult(outcomes));
		}

		public void dismissRequest(GoogleApiClient client, String requestId) {
			int idx = find(requestId);
			if (idx >= 0) {
				mInbox.remove(idx);
				if (mListener != null) {
					mListener.onRequestRemoved(requestId);
				}
			}
		}

		/**
		 * icon is ignored here, while the real send screen shows it.
		 */
		public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
			return screen("SEND_REQUEST").putExtra("type", type).putExtra("data", data)
					.putExtra("lifetime_days", requestLifetimeDays).putExtra("description", description);
		}

		public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
			mListener = listener;
		}
	}
}
