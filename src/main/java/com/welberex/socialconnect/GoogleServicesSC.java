/*
 * Connects the activity to Play Games and Google+ through one GoogleApiClient and exposes sign-in,
 * achievements, leaderboards, quests, events and gifts to native code, which gets its results as
 * Bundles keyed "PARAM_0", "PARAM_1" and so on, delivered through JNICallback. The host must
 * forward its lifecycle in order: the constructor reads the saved auto-sign-in flag, onCreate
 * builds the client, onStart connects when auto sign-in is on and no resolution is pending, and
 * onActivityResult handles every request code this class launches. Login marks a connect as
 * user-initiated, which is the only case in which onConnectionFailed starts a resolution dialog.
 * onConnected caches the ids, registers listeners, checks for waiting gifts, saves auto sign-in
 * and runs any deferred window callback. Two flags kept in SharedPreferences carry sign-in state
 * across launches.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.welberex.JNICallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the client's connection and failure listener and as the quest listener, so
 * every client event comes back into this one instance and its shared flags.
 */
public class GoogleServicesSC implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
	QuestUpdateListener
{
	private static final String LOG_TAG = "GoogleServicesSC";

	/**
	 * These values are passed unchanged as PARAM_0 to the login callback, so native code must
	 * compare against the same numbers.
	 */
	private static final int STATUS_CONNECTED = 563201;
	private static final int STATUS_DISCONNECTED = 563202;
	private static final int STATUS_CONNECTION_FAILED = 563203;
	
	/**
	 * onActivityResult tells launched screens apart by these codes; any other code goes to its
	 * default branch, which only checks for a reconnect request.
	 */
	private static final int REQUEST_RESOLVE = 4302694;
	private static final int REQUEST_QUESTS = 990128;
	private static final int REQUEST_ACHIEVEMENTS = 8564590;
	private static final int REQUEST_LEADERBOARD = 7489120;

    private static final int SEND_GIFT_CODE = 2;
    /**
     * Passed to getSendIntent as the lifetime, in days, of each gift request that is sent.
     */
    private static final int GIFT_DEFAULT_LIFTIME = 7;

    /**
     * The last three keys name the fields of the JSON payload of a sent gift and also of each
     * bundle built by GetPendingGifts; request_id appears only in those bundles.
     */
    private static final String KEY_GIFT_REQUEST_ID = "request_id";
    private static final String KEY_GIFT_SENDER_USER_ID = "sender_uid";
    private static final String KEY_GIFT_ID = "gift_id";
    private static final String KEY_GIFT_COUNT = "gift_count";

    /**
     * Decoded in onCreate and shown in the send-gift dialog.
     */
    private Bitmap mGiftIcon = null;
    /**
     * Non-null while a send dialog is open; SendGift ignores new sends until the SEND_GIFT_CODE
     * result clears it.
     */
    private JNICallback mGiftSentCallback = null;
    private JNICallback mGiftsReceivedCallback = null;
    /**
     * Remembers a gift arrival that came before any receiver was set, so SetReceivedGiftCallback
     * can report it late.
     */
    private boolean mGiftsReceivedNotifyRequired = false;

    /**
     * Set by onConnectionSuspended and cleared by onConnected; IsConnected treats a suspended
     * client as not connected even when the client says it is.
     */
    private boolean mConnectionSuspended = false;

    GoogleApiClient mGoogleApiClient = null;

	/**
	 * Both stay empty until onConnected fills them and go back to empty in Disconnect.
	 */
	private String mPlusId = "";
	private String mPlayerId = "";

	Activity mActivity = null;

	/**
	 * Default leaderboard for SubmitLeaderbordScore and ShowLeaderbords; when null, both do
	 * nothing.
	 */
	String mLeaderbordId = null;

	/**
	 * mAutoSignIn mirrors the saved preference, mUserInitiatedSignIn allows resolution dialogs,
	 * mExpectingResolution blocks both onStart connects and a second dialog, and mIsFirstSignIn
	 * caches the first-sign-in preference.
	 */
	boolean mAutoSignIn = false;
	boolean mUserInitiatedSignIn = false;
	boolean mExpectingResolution = false;
	boolean mIsFirstSignIn = true;

	GamesClientCallback mConnectedCallback = null;
    QuestStatusCallback mQuestStatusCallback = null;

	/**
	 * Runs once after the next successful connect; it is dropped when a resolution is canceled or
	 * fails.
	 */
	ShowGoogleServicesWindowCallback mGoogleServicesWindowCallback = null;

    /**
     * Registered in onConnected; only gift requests lead to a notification, and removals are
     * ignored.
     */
    private final OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener() {
        @Override
        public void onRequestReceived(GameRequest request) {
            if (request.getType() == GameRequest.TYPE_GIFT) {
                OnGiftsReceived();
            }
        }

        @Override
        public void onRequestRemoved(String requestId) {
        }
    };

    /**
     * Auto sign-in is stored in the file named by GOOGLE_SC_FILENAME, while the first-sign-in flag
     * uses GOOGLE_SC_IS_FIRST_SIGN_IN as both file name and key.
     */
    static final String GOOGLE_SC_AUTO_SIGN_IN = "GoogleServicesAutoSignIn";
	static final String GOOGLE_SC_IS_FIRST_SIGN_IN = "GoogleServicesIsFirstSignIn";
    static final String GOOGLE_SC_FILENAME = "GoogleServicesFile";
	
	/**
	 * Only loads the saved auto-sign-in flag; the client is built later in onCreate, so methods
	 * that touch mGoogleApiClient rely on onCreate having run.
	 */
	public GoogleServicesSC(Activity activity, String leaderbordId)
	{
		mActivity = activity;

		mLeaderbordId = leaderbordId;
		AutoSignIn();                        
	}
	
	/**
	 * The client is built only once, but each call decodes the gift icon again; sign-in popups are
	 * placed at the top centre of the screen.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		if (mGoogleApiClient == null)
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);
			builder.addApi(Games.API)
			.addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
    		.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
			.addConnectionCallbacks(this)
    		.addOnConnectionFailedListener(this);

			mGoogleApiClient = builder.build();
		}

        mGiftIcon = BitmapFactory.decodeResource(mActivity.getResources(), com.welberex.R.drawable.gift);
	}
	
	/**
	 * While a resolution screen is open, onActivityResult decides whether to reconnect, so onStart
	 * stays out of the way; with auto sign-in off, nothing connects until Login.
	 */
	public void onStart()
	{
		if(mExpectingResolution == false && mAutoSignIn == true)
		{
			Connect();
		}
	}
	
	/**
	 * Reports the raw client state; unlike IsConnected, it ignores suspension.
	 */
	public boolean IsAuthorized()
	{
		return mGoogleApiClient.isConnected();
	}

    public boolean IsConnectionSuspended() {
        return mConnectionSuspended;
    }
	
	/**
	 * When already connected, the new callback gets STATUS_CONNECTED at once, so a callback set
	 * late still learns the state; otherwise it waits for onConnected or a failure report.
	 */
	public void SetLoginCallback(JNICallback cb)
	{
		mConnectedCallback = new GamesClientCallback(cb);

		if(IsAuthorized() == true)
		{
			mConnectedCallback.OnConnected(STATUS_CONNECTED);
		}
	}

    public void SetQuestCompletedCallback(JNICallback cb) {
        mQuestStatusCallback = new QuestStatusCallback(cb);
    }

	/**
	 * The flag lets onConnectionFailed show a resolution dialog; connects started from onStart
	 * fail silently without one.
	 */
	public void Login() {
        mUserInitiatedSignIn = true;
        Connect();
    }
	
	/**
	 * The callback is run once by onConnected, to open a screen the user asked for before signing
	 * in.
	 */
	public void Login(ShowGoogleServicesWindowCallback callback) {
        mGoogleServicesWindowCallback = callback;
		Login();
	}

	/**
	 * Signs in only while the saved first-sign-in flag is still true; that flag is cleared when a
	 * resolution returns OK or canceled.
	 */
	public void LoginFirstTime()
	{
		if(IsFirstSignIn() == true)
		{
			Login();
		}
	}

	/**
	 * Auto sign-in is turned off before disconnecting, so the next onStart does not connect again.
	 */
	public void Logout() {
		Log.d(LOG_TAG ,"GoogleServicesSC trying to log out");

		SetAutoSignIn(false);
		Disconnect();
	}

	/**
	 * Like the other achievement, event and quest calls, this does nothing when not connected or
	 * suspended, and an IllegalStateException from the client is logged, not thrown.
	 */
	public void UnlockAchievement(String achievementId) {
        if (IsConnected()) {

            try {
                Games.Achievements.unlock(mGoogleApiClient, achievementId);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

	public void IncrementAchievement(String achievementId, int steps)
	{
        if (IsConnected()) {
            try {
                Games.Achievements.increment(mGoogleApiClient, achievementId, steps);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

	/**
	 * A step count of zero is skipped without any call to the client.
	 */
	public void SetAchievementSteps(String achievementId, int steps)
	{
        if (IsConnected() && steps != 0) {
            try {
                Games.Achievements.setSteps(mGoogleApiClient, achievementId, steps);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

	/**
	 * When not connected, signs in with a deferred callback that calls this method again once
	 * connected; while a user-initiated sign-in is already running, nothing happens, so repeated
	 * taps start only one sign-in.
	 */
	public void ShowAchievements()
	{
		if (IsConnected()) {
			if (mActivity != null) {
                try {
                    mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }
		} else if (mUserInitiatedSignIn == false) {
			Login(new ShowAchievementsWindowCallback(this));
		}
	}

	/**
	 * Uses the default leaderboard id given to the constructor.
	 */
	public void SubmitLeaderbordScore(long score)
	{
        if (mLeaderbordId != null && IsConnected()) {
            try {
                Games.Leaderboards.submitScore(mGoogleApiClient, mLeaderbordId, score);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

    public void SubmitLeaderbordScoreById(String leaderbordId, long score)
    {
        if (leaderbordId != null && IsConnected()) {
            try {
                Games.Leaderboards.submitScore(mGoogleApiClient, leaderbordId, score);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

	/**
	 * With a null default id, this returns at once, even when not signed in.
	 */
	public void ShowLeaderbords()
	{
		if (mLeaderbordId != null) {
			if (IsConnected()) {
				if (mActivity != null) {
					mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mLeaderbordId), REQUEST_LEADERBOARD);
				}
			} else if (mUserInitiatedSignIn == false) {
				Login(new ShowLeaderboardsWindowCallback(this));
			}
		}
	}

    /**
     * The deferred callback keeps the id, so after sign-in its Show() comes back into this method
     * for the same board.
     */
    public void ShowLeaderbordsById(String leaderbordId)
    {
        if (leaderbordId != null) {
            if (IsConnected()) {
                if (mActivity != null) {
                    try {
						mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderbordId), REQUEST_LEADERBOARD);
                    } catch (IllegalStateException e) {
                        Log.e(LOG_TAG, e.toString());
                    }
                }
            } else if (mUserInitiatedSignIn == false) {
                Login(new ShowLeaderboardsWindowCallback(this, leaderbordId));
            }
        }

    }

	/**
	 * The selector array is passed as given, and the quest the user picks comes back under
	 * REQUEST_QUESTS; nothing happens when not connected.
	 */
	public void ShowQuests()
    {
        if (IsConnected()) {
            if (mActivity != null) {
                try {
                    mActivity.startActivityForResult(Games.Quests.getQuestsIntent(mGoogleApiClient, new int[] {2, 101, 3}), REQUEST_QUESTS);
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }
    }

    /**
     * When a gift arrived before this receiver was set, it is notified at once and the pending
     * flag is cleared.
     */
    public void SetReceivedGiftCallback(final JNICallback onReceived)
    {
        mGiftsReceivedCallback = onReceived;

        if (mGiftsReceivedNotifyRequired) {
            OnGiftsReceived();
        }
    }

    /**
     * Either tells native code with PARAM_0 set to true or records the arrival; only one arrival
     * is remembered, so several gifts before a receiver is set lead to one call.
     */
    private void OnGiftsReceived() {
        if (mGiftsReceivedCallback != null) {
            Bundle values = new Bundle();
            values.putBoolean("PARAM_0", true);

            mGiftsReceivedCallback.InvokeMe(values);

            mGiftsReceivedNotifyRequired = false;
        } else {
            mGiftsReceivedNotifyRequired = true;
        }
    }

    /**
     * One send at a time: while a send is open or the client is not connected, the call returns
     * without calling onReceived. The payload is a JSON object with sender_uid, gift_id and
     * gift_count, turned into bytes with the platform default charset, and the result arrives
     * under SEND_GIFT_CODE.
     */
    public void SendGift(String senderId, int giftId, int count, String name, JNICallback onReceived) {
        if (mGiftSentCallback == null && mGoogleApiClient != null && IsConnected()) {
            JSONObject params = new JSONObject();

            try {
                params.put(KEY_GIFT_SENDER_USER_ID, senderId);
                params.put(KEY_GIFT_ID, giftId);
                params.put(KEY_GIFT_COUNT, count);

                // Stored before launching so the SEND_GIFT_CODE branch of onActivityResult can
                // find it.
                mGiftSentCallback = onReceived;

                try {
                    mActivity.startActivityForResult(Games.Requests.getSendIntent(mGoogleApiClient, GameRequest.TYPE_GIFT, params.toString().getBytes(), GIFT_DEFAULT_LIFTIME, mGiftIcon, name), SEND_GIFT_CODE);
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, e.toString());
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, "GoogleServicesSC got 'JSONException', gift sending canceled");
                Log.e(LOG_TAG, "GoogleServicesSC " + e.toString());
            }
        }
    }

    /**
     * Reports through cb with PARAM_0 for success and PARAM_1 holding one bundle per parsed
     * pending gift, keyed "0", "1" and so on in load order; when not connected, it reports failure
     * with an empty PARAM_1 right away.
     */
    public void GetPendingGifts(JNICallback cb) {
        if (cb != null) {
            if (mGoogleApiClient != null && IsConnected()) {
                final JNICallback callback = cb;

                try {
                    // inbound gift requests, direction 0 and sort order 0
                    Games.Requests.loadRequests(mGoogleApiClient, 0, GameRequest.TYPE_GIFT, 0).setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
                        @Override
                        public void onResult(Requests.LoadRequestsResult result) {
                            Bundle values = new Bundle();

                            Bundle gifts = new Bundle();

                            // Any status other than STATUS_OK is reported as failure with an empty
                            // gift bundle.
                            boolean success = (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK);

                            values.putBoolean("PARAM_0", success);

                            if (success == false) {
                                values.putBundle("PARAM_1", gifts);

                                callback.InvokeMe(values);
                            } else {
                                // Starting at -1 means the first pre-increment gives key "0". Keys
                                // count only gifts that parsed: with three pending gifts where the
                                // second is malformed, the keys are "0" and "1".
                                int giftCount = -1;

                                GameRequestBuffer buffer = result.getRequests(GameRequest.TYPE_GIFT);

                                for (int idx = 0; idx < buffer.getCount(); ++idx) {
                                    GameRequest request = buffer.get(idx);

                                    // Requests that are not pending are skipped and get no key.
                                    if (request.getStatus() == GameRequest.STATUS_PENDING) {
                                        try {
                                            // Decoded with the default charset, the same one
                                            // SendGift used to encode the payload.
                                            String json = new String(request.getData());
                                            JSONObject requestData = new JSONObject(json);

                                            Bundle requestBundle = new Bundle();

                                            requestBundle.putString(KEY_GIFT_SENDER_USER_ID, requestData.getString(KEY_GIFT_SENDER_USER_ID));
                                            requestBundle.putInt(KEY_GIFT_ID, requestData.getInt(KEY_GIFT_ID));
                                            requestBundle.putInt(KEY_GIFT_COUNT, requestData.getInt(KEY_GIFT_COUNT));
                                            requestBundle.putString(KEY_GIFT_REQUEST_ID, request.getRequestId());

                                            ++giftCount;

                                            gifts.putBundle(Integer.toString(giftCount), requestBundle);
                                        } catch (JSONException e) {
                                            Log.e(LOG_TAG, "GoogleServicesSC got 'JSONException', gift skipped");
                                            Log.e(LOG_TAG, "GoogleServicesSC " + e.toString());

                                            // A payload that cannot be parsed is dismissed, so it
                                            // should not come back in later loads; the dismiss
                                            // result is not awaited.
                                            Games.Requests.dismissRequest(mGoogleApiClient, request.getRequestId());
                                        }
                                    }
                                }

                                // Released only after the loop, since each request read from the
                                // buffer is backed by it.
                                buffer.release();

                                values.putBundle("PARAM_1", gifts);

                                callback.InvokeMe(values);
                            }
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            } else {
                Bundle values = new Bundle();

                Bundle gifts = new Bundle();
                values.putBoolean("PARAM_0", false);
                values.putBundle("PARAM_1", gifts);

                cb.InvokeMe(values);
            }
        }
    }

    /**
     * Expects gifts to map "0" to "n-1" onto request id strings, so the caller must build it from
     * the request_id fields that GetPendingGifts returned. An empty bundle reports success without
     * contacting the server, and a missing index adds null to the list.
     */
    public void AcceptGifts(final Bundle gifts, final JNICallback onAccepted) {
        if (gifts.isEmpty()) {
            Bundle values = new Bundle();
            values.putBoolean("PARAM_0", true);

            onAccepted.InvokeMe(values);
        } else {
            if (mGoogleApiClient != null && IsConnected()) {
                final ArrayList<String> giftsToAccept = new ArrayList<String>();

                for (int idx = 0; idx < gifts.size(); ++idx) {
                    giftsToAccept.add(gifts.getString(Integer.toString(idx)));
                }

                try {
                    Games.Requests.acceptRequests(mGoogleApiClient, giftsToAccept).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
                        @Override
                        public void onResult(Requests.UpdateRequestsResult result) {
                            Bundle values = new Bundle();

                            // Only ids this call asked for are counted, so PARAM_0 is true when
                            // none of them failed.
                            int failed = 0;

                            // a non-zero outcome means the request was not accepted
                            for (String requestId : result.getRequestIds()) {
                                if (giftsToAccept.contains(requestId) && result.getRequestOutcome(requestId) != 0) {
                                    ++failed;
                                }
                            }

                            values.putBoolean("PARAM_0", failed == 0);

                            onAccepted.InvokeMe(values);
                        }
                    });

                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            } else {
                Bundle values = new Bundle();

                values.putBoolean("PARAM_0", false);

                onAccepted.InvokeMe(values);
            }
        }
    }
    /**
     * Adds steps to the event's count when connected; otherwise the steps are not recorded
     * anywhere.
     */
    public void SendEvent(String eventId, int steps)
    {
        if (IsConnected()) {
            try {
                Games.Events.increment(mGoogleApiClient, eventId, steps);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Claims the given milestone; native code gets the ids from the quest callback's PARAM_0 and
     * PARAM_1.
     */
    public void ClaimQuestReward(String questId, String milestoneClaimed)
    {
        if (IsConnected()) {
            try {
                Games.Quests.claim(mGoogleApiClient, questId, milestoneClaimed);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

    public String GetPlusId()
	{
		return mPlusId;
	}

	/**
	 * Does nothing when already connected; connect is asynchronous, and the outcome arrives in
	 * onConnected or onConnectionFailed.
	 */
	private void Connect()
	{
		if (!mGoogleApiClient.isConnected()) {
            try {
                mGoogleApiClient.connect();
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

	/**
	 * The cached ids are cleared before signing out; no login callback is notified from here,
	 * unlike the cancel branch in onActivityResult.
	 */
	private void Disconnect()
	{
		if (mGoogleApiClient.isConnected()) {
			mPlusId = "";
			mPlayerId = "";

            try {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
	}

	/**
	 * All API calls check this, so a suspended client is treated as offline.
	 */
	private boolean IsConnected() {
        return mGoogleApiClient.isConnected() && !mConnectionSuspended;
	}

	/**
	 * With a resolution, starts the system dialog and waits for REQUEST_RESOLVE; without one,
	 * clears the user-initiated flag and reports STATUS_CONNECTION_FAILED, so later automatic
	 * failures do not prompt.
	 */
	void ResolveConnectionResult(ConnectionResult result)
	{
		// Prevents a second resolution dialog while one is open. The flag is cleared when
		// onActivityResult receives REQUEST_RESOLVE, or when the dialog could not be started.
		if (mExpectingResolution) {
			Log.d(LOG_TAG ,"GoogleServicesSC already expecting the result");
			return;
		}

		Log.d(LOG_TAG ,"GoogleServicesSC trying to resolve result: " + result);

		if (result.hasResolution()) {
			Log.d(LOG_TAG ,"GoogleServicesSC seems we have a resolution - starting it");

			try {
				// Try to resolve the problem.
				mExpectingResolution = true;
				result.startResolutionForResult(mActivity, REQUEST_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				// start a new connection attempt.
				Log.d(LOG_TAG, "GoogleServicesSC got 'SendIntentException', so connecting again");
				// The flag is cleared again because no dialog is showing, and a new attempt can
				// then resolve its own failure.
				mExpectingResolution = false;
				Connect();
			}
		} else {
			mUserInitiatedSignIn = false;

			if(mConnectedCallback != null)
			{
				mConnectedCallback.OnDisconnected(STATUS_CONNECTION_FAILED);
			}

			Log.d(LOG_TAG ,"GoogleServicesSC seems we have no resolution - giving up");
		}
	}

	public void onActivityResult(int requestCode, int responseCode,	Intent intent)
	{
        switch (requestCode) {
            case REQUEST_RESOLVE:
                // Cleared first so that Connect and later onStart calls are no longer blocked.
                mExpectingResolution = false;
                if (responseCode == Activity.RESULT_OK) {
                    Log.d(LOG_TAG ,"GoogleServicesSC resolution was successful, so connecting again");
					// The first-sign-in flag is cleared on OK and on cancel but not on other
					// failures, so LoginFirstTime prompts again only after those failures.
					SetFirstTimeSignIn();
                    Connect();
                } else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    Log.d(LOG_TAG ,"GoogleServicesSC resolution was RECONNECT_REQUIRED, so reconnecting.");
                    Connect();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    Log.d(LOG_TAG ,"GoogleServicesSC got a cancellation result, so disconnecting.");

					mUserInitiatedSignIn = false;
                    // The deferred window is dropped, so a later, unrelated sign-in does not open
                    // it.
                    mGoogleServicesWindowCallback = null;
					SetFirstTimeSignIn();
                    Disconnect();

                    if (mConnectedCallback != null) {
                        mConnectedCallback.OnDisconnected(STATUS_CONNECTION_FAILED);
                    }
                } else {
                    Log.d(LOG_TAG ,"resolution was failed, response code is " + responseCode + ", so giving up.");

					mUserInitiatedSignIn = false;
                    mGoogleServicesWindowCallback = null;

                    if (mConnectedCallback != null) {
                        mConnectedCallback.OnDisconnected(STATUS_CONNECTION_FAILED);
                    }
                }
                break;
            // When the user picked an accepted or completed quest and a quest callback is set,
            // reports it and stops; otherwise it checks for a reconnect request like the default
            // branch.
            case REQUEST_QUESTS:
                if (responseCode == Activity.RESULT_OK) {
                    Quest quest = intent.getParcelableExtra("quest");

                    if (quest.getState() == Quest.STATE_COMPLETED || quest.getState() == Quest.STATE_ACCEPTED) {
                        if (mQuestStatusCallback != null) {
                            // PARAM_3 carries the quest state, so native code can tell accepted
                            // from completed.
                            mQuestStatusCallback.Call(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId(), mPlayerId, quest.getState());
                            break;
                        }
                    }
                }

                // The games screen asked for a reconnect, so the connection is dropped and
                // reported as STATUS_DISCONNECTED; no new connect is started here.
                if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();

                        if (mConnectedCallback != null) {
                            mConnectedCallback.OnDisconnected(STATUS_DISCONNECTED);
                        }
                    }
                }
                break;
            // PARAM_0 is true only for RESULT_OK, and clearing the callback allows the next
            // SendGift.
            case SEND_GIFT_CODE:
                if (mGiftSentCallback != null) {
                    Bundle values = new Bundle();
                    values.putBoolean("PARAM_0", responseCode == Activity.RESULT_OK);
                    mGiftSentCallback.InvokeMe(values);

                    mGiftSentCallback = null;
                }
                break;
            // Achievement and leaderboard results land here, as does any other request code the
            // activity forwards.
            default:
                if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    if (mGoogleApiClient.isConnected()) {
                        // reconnect required - drop the current connection
                        mGoogleApiClient.disconnect();

                        if (mConnectedCallback != null) {
                            mConnectedCallback.OnDisconnected(STATUS_DISCONNECTED);
                        }
                    }
                }
                break;
        }
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result != null) {
			Log.d(LOG_TAG, "GoogleServicesSC connection failure:");

			Log.d(LOG_TAG, "LOG_TAG code: " + errorCodeToString(result.getErrorCode()));
			Log.d(LOG_TAG, "LOG_TAG resolvable: " + result.hasResolution());
			Log.d(LOG_TAG, "LOG_TAG details: " + result.toString());

			if (mUserInitiatedSignIn) {
				ResolveConnectionResult(result);
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
        mConnectionSuspended = false;

		if (mConnectedCallback != null) {
			mConnectedCallback.OnConnected(STATUS_CONNECTED);
		}

		Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        if (currentUser != null) {
            mPlusId = currentUser.getId();
        }

        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);

        if (player != null) {
            mPlayerId = player.getPlayerId();
        }

		// Both listeners are registered on every connect, after the ids are cached.
		Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
        Games.Requests.registerRequestListener(mGoogleApiClient, mRequestListener);

        // process pending gifts
        Games.Requests.loadRequests(mGoogleApiClient, 0, GameRequest.TYPE_GIFT, 0).setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult result) {
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    GameRequestBuffer pendingGifts = result.getRequests(GameRequest.TYPE_GIFT);

                    if (pendingGifts.getCount() > 0) {
                        OnGiftsReceived();
                    }

                    pendingGifts.release();
                }
            }
        });

		// Saved so the next launch connects on its own in onStart.
		SetAutoSignIn(true);

		mUserInitiatedSignIn = false;

		// The callback is taken and cleared before running, so it runs once and a callback that
		// starts a new Login is not wiped afterwards.
		ShowGoogleServicesWindowCallback localCallback = mGoogleServicesWindowCallback;
		mGoogleServicesWindowCallback = null;

		if (localCallback != null) {
			localCallback.Show();
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Log.d(LOG_TAG, "GoogleServicesSC connection suspended: " + cause);
        // Only the flag changes; no login callback is notified of the suspension.
        mConnectionSuspended = true;
	}

	@Override
	public void onQuestCompleted(Quest quest)
	{
		if (mQuestStatusCallback != null) {
			mQuestStatusCallback.Call(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId(), mPlayerId, quest.getState());
		}
	}

	/**
	 * Keeps the owning instance so that Show can come back into its display method after sign-in.
	 */
	abstract class ShowGoogleServicesWindowCallback 
	{
		GoogleServicesSC instance = null;

		ShowGoogleServicesWindowCallback(GoogleServicesSC owner) {
				instance = owner;
		}

		public abstract void Show();
	}
	
	class ShowAchievementsWindowCallback extends ShowGoogleServicesWindowCallback {
        public ShowAchievementsWindowCallback(GoogleServicesSC owner) {
			super(owner);
		}

		@Override
		public void Show() {
			instance.ShowAchievements();
		}
	}
	
	class ShowLeaderboardsWindowCallback extends ShowGoogleServicesWindowCallback {
		String leaderbordId = null;

		public ShowLeaderboardsWindowCallback(GoogleServicesSC owner) {
			super(owner);
		}

		public ShowLeaderboardsWindowCallback(GoogleServicesSC owner, String id) {
			super(owner);

			leaderbordId = id;
		}

		@Override
		public void Show() {
			// A null or empty id falls back to the default leaderboard.
			if(leaderbordId != null && leaderbordId.equals("") == false) {
				instance.ShowLeaderbordsById(leaderbordId);
			} else {
				instance.ShowLeaderbords();
			}
		}
	}
	
	/**
	 * Connect and disconnect reports share one shape, PARAM_0 holding the status int, so native
	 * code tells them apart by value alone.
	 */
	class GamesClientCallback {
		JNICallback mCallback = null;

		GamesClientCallback(JNICallback callback) {
			mCallback = callback;
		}

        void OnStatusReceived(int status) {
			Bundle values = new Bundle();

			values.putInt("PARAM_0", status);

			// With a null native callback, the bundle is built and then discarded.
			if (mCallback != null) {
				mCallback.InvokeMe(values);
			}
		}

		public void OnConnected(int status) {
			OnStatusReceived(status);
		}

        public void OnDisconnected(int status) {
			OnStatusReceived(status);
		}
	}

    class QuestStatusCallback {
        JNICallback mCallback = null;

        QuestStatusCallback(JNICallback callback) {
            mCallback = callback;
        }

        /**
         * Packs quest id, milestone id, player id and state as PARAM_0 to PARAM_3.
         */
        public void Call(String questId, String milestoneId, String playerId, int questStatus) {
            Bundle values = new Bundle();

            values.putString("PARAM_0", questId);
            values.putString("PARAM_1", milestoneId);
            values.putString("PARAM_2", playerId);
            values.putInt("PARAM_3", questStatus);

            if (mCallback != null) {
                mCallback.InvokeMe(values);
            }
        }
    }

	/**
	 * commit writes synchronously, so the flag is saved before this returns.
	 */
	private void SetAutoSignIn(Boolean autoSignIn)
	{
		mAutoSignIn = autoSignIn;

		SharedPreferences sp = this.mActivity.getSharedPreferences(GOOGLE_SC_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe;

		spe = sp.edit();
		spe.putBoolean(GOOGLE_SC_AUTO_SIGN_IN, autoSignIn);
		spe.commit();
	}

	/**
	 * Defaults to false, so a fresh install never connects on its own until a sign-in succeeds.
	 */
	private Boolean AutoSignIn()
	{
	    SharedPreferences sp = this.mActivity.getSharedPreferences(GOOGLE_SC_FILENAME, Context.MODE_PRIVATE);

		mAutoSignIn = sp.getBoolean(GOOGLE_SC_AUTO_SIGN_IN, false);

		return mAutoSignIn;
	}

	private void SetFirstTimeSignIn()
	{
		mIsFirstSignIn = false;

		// Reads and writes use the same file and key, so IsFirstSignIn sees this value on later
		// launches.
		SharedPreferences sp = this.mActivity.getSharedPreferences(GOOGLE_SC_IS_FIRST_SIGN_IN, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe;

		spe = sp.edit();
		spe.putBoolean(GOOGLE_SC_IS_FIRST_SIGN_IN, false);
		spe.commit();
	}

	private Boolean IsFirstSignIn()
	{
		SharedPreferences sp = this.mActivity.getSharedPreferences(GOOGLE_SC_IS_FIRST_SIGN_IN, Context.MODE_PRIVATE);

		// Defaults to true until SetFirstTimeSignIn has run once.
		mIsFirstSignIn = sp.getBoolean(GOOGLE_SC_IS_FIRST_SIGN_IN, true);

		return mIsFirstSignIn;
	}

    /**
     * Used only for failure logs; codes outside the listed cases are shown with their number.
     */
    static String errorCodeToString(int code) {
        switch (code) {
            case 0:
                return "SUCCESS(" + code + ")";
            case 1:
                return "SERVICE_MISSING(" + code + ")";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED(" + code + ")";
            case 3:
                return "SERVICE_DISABLED(" + code + ")";
            case 4:
                return "SIGN_IN_REQUIRED(" + code + ")";
            case 5:
                return "INVALID_ACCOUNT(" + code + ")";
            case 6:
                return "RESOLUTION_REQUIRED(" + code + ")";
            case 7:
                return "NETWORK_ERROR(" + code + ")";
            case 8:
                return "INTERNAL_ERROR(" + code + ")";
            case 9:
                return "SERVICE_INVALID(" + code + ")";
            case 10:
                return "DEVELOPER_ERROR(" + code + ")";
            case 11:
                return "LICENSE_CHECK_FAILED(" + code + ")";
            default:
                return "Unknown error code " + code;
        }
    }
}
