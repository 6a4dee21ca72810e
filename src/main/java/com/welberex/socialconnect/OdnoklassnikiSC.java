/*
 * Bridges the Odnoklassniki SDK to native code. Each public request runs one SDK call in an
 * AsyncTask, parses the JSON reply on the UI thread and answers through a JNICallback with a
 * Bundle whose PARAM_0 is the success flag and PARAM_1 the payload. onCreate must run first,
 * because it creates the SDK instance and the token listener that all later steps use. Login
 * results and token refreshes both arrive through that one listener, which completes the pending
 * login callback and, during a relog, the error handler. A RequestUserInfo reply with error code
 * 102 starts a relog: the token is refreshed and, on success, the same request is sent once more
 * with the same callback.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * Holds one SDK instance, at most one pending login callback and at most one relog handler at a
 * time; every request method returns before its callback runs.
 */
public class OdnoklassnikiSC
{
	private static final String LOG_TAG = "OdnoklassnikiSC";

	/**
	 * Supplies the application context, and is the activity passed for authorization, token
	 * refresh and token clearing.
	 */
	Activity mActivity = null;
	/**
	 * Created in onCreate; apart from IsAuthorised, the methods use it without a null check, so
	 * they need onCreate to have run.
	 */
	Odnoklassniki mOdnoklassniki = null;

	/**
	 * Set only while a relog started by RequestUserInfo is in progress. While it is non-null, an
	 * error of the retried request ends that handler instead of starting another relog, so a
	 * request is retried at most once; other requests report their errors themselves.
	 */
	private OdnoklassnikiErrorHandler mErrorHandler = null;
	
	/**
	 * Callback of the Login call whose authorization is in flight; while non-null it makes further
	 * Login calls answer false, and onLogin clears it after one invocation.
	 */
	private JNICallback mOnLogin = null;
	
	/** Detached in onStop and attached again in onStart. */
	private OkTokenRequestListener mTokenRequestListener = null;
	
	/**
	 * SDK method names; LoadFriendIds compares its url with FRIENDS_GETBYDEVICES_CMD to decide
	 * whether to add the devices parameter.
	 */
	private static final String FRIENDS_GET_CMD = "friends.get";
	private static final String FRIENDS_GETBYDEVICES_CMD = "friends.getByDevices";
	private static final String USERS_GET_INFO_CMD = "users.getInfo";
	
	/**
	 * Only stores the activity; nothing is set up until onCreate.
	 */
	public OdnoklassnikiSC(Activity act)
	{
		mActivity = act;
	}
	
	/**
	 * Creates the SDK instance and registers the token listener, keeping a reference in
	 * mTokenRequestListener so onStart can attach the same listener again after onStop removed it.
	 */
	public void onCreate(String app_id, String app_secret, String app_public)
	{
		mOdnoklassniki = Odnoklassniki.createInstance(mActivity.getApplicationContext(), app_id, app_secret, app_public);
		
		mOdnoklassniki.setTokenRequestListener(mTokenRequestListener = new OkTokenRequestListener()
		{

			// A token was obtained by authorization or refresh: the pending login is completed
			// with true first, then a running relog resends its request.
			@Override
			public void onSuccess(String token)
			{
				Log.v(LOG_TAG, "OK RequestListener token received");

				onLogin(true);
				
				// mErrorHandler is not cleared here, because the resent request must still find it
				// to know it is the retry; that request clears the field itself.
				if (mErrorHandler != null)
				{
					mErrorHandler.Log("Token request succeded.");
					mErrorHandler.OnSuccess();
				}
			}

			// Failure and cancel behave alike: the pending login gets false, and a running relog
			// delivers its accumulated log to its callback and is cleared so a later 102 error can
			// start a new relog.
			@Override
			public void onError()
			{
				Log.v(LOG_TAG, "OK RequestListener Error");
				
				onLogin(false);
				
				if (mErrorHandler != null)
				{
					mErrorHandler.Log("Token request failed.");
					mErrorHandler.OnFail();
					mErrorHandler = null;
				}
			}

			@Override
			public void onCancel()
			{
				Log.v(LOG_TAG, "OK RequestListener Cancel");
				
				onLogin(false);
				
				if (mErrorHandler != null)
				{
					mErrorHandler.Log("Token request cancelled.");
					mErrorHandler.OnFail();
					mErrorHandler = null;
				}
			}
		});
	}
	
	/**
	 * Re-attaches the listener removed by onStop and refreshes an existing token; the refresh
	 * outcome also reaches any pending login callback.
	 */
	public void onStart()
	{
		Log.d(LOG_TAG, "OK onStart");
		
		mOdnoklassniki.setTokenRequestListener(mTokenRequestListener);
		RefreshToken();
	}
	
	public void onStop()
	{
		// The token listener is detached here, so token results that arrive after onStop reach
		// neither mOnLogin nor mErrorHandler until onStart attaches it again.
		mOdnoklassniki.removeTokenRequestListener();
	}
	
	/**
	 * False before onCreate; afterwards reports whether the SDK currently holds an access token.
	 */
	public boolean IsAuthorised()
	{
		boolean bRet = false;
		if (mOdnoklassniki != null)
		{
			bRet = mOdnoklassniki.hasAccessToken();
		}
		return bRet;
	}
	
	/**
	 * Three cases: a login already in flight makes this call answer false at once without touching
	 * the pending one; show_ui stores the callback and opens authorization; otherwise true is
	 * reported at once without checking for a token.
	 */
	public void Login(boolean show_ui, JNICallback on_login)
	{
		Log.d(LOG_TAG, "OK Logging in");
		
		if (mOnLogin != null)
		{
			InvokeLoginCallback(on_login, false);
		}
		else if (show_ui)
		{
			mOnLogin = on_login;
			// Returns before the user acts; mOnLogin stays set until onSuccess, onError or
			// onCancel calls onLogin.
			mOdnoklassniki.requestAuthorization(mActivity, false, "VALUABLE ACCESS", "APP_INVITE");
		}
		else
		{
			Log.d(LOG_TAG, "OK already logged in.");

			InvokeLoginCallback(on_login, true);
		}
	}
	
	/**
	 * Clears the stored tokens; no callback is invoked and a pending mOnLogin is left as it is.
	 */
	public void Logout()
	{
		Log.d(LOG_TAG, "OK Logging out");
		
		mOdnoklassniki.clearTokens(mActivity);
	}
	
	/**
	 * Sends url as the SDK method with params as the fields argument. The reply is a JSON object:
	 * a non-empty error_msg marks failure, otherwise uid, name, gender, birthday, location and
	 * pic128x128 go into PARAM_1, with uid stored as id.
	 */
	public void RequestUserInfo(String url, String params, final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestUserInfo: url = " + url + ", params = " + params);
		
		new AsyncTask<String, Void, String>()
		{
			// Cleared after the first invocation, so the exception path in doInBackground and the
			// null result that then reaches onPostExecute report only once.
			private JNICallback mOnUserInfo = callback;
			/**
			 * True for the request that a relog sends again: only its outcome ends the relog.
			 * Other requests that run meanwhile get their own answers.
			 */
			private final boolean mIsRetry = mErrorHandler instanceof RequestUserInfoErrorHandler
					&& ((RequestUserInfoErrorHandler) mErrorHandler).callback == callback;
			
			// Error shape: PARAM_0 false and PARAM_1 holding the message under the key error.
			private void onUserInfoError(String message)
			{
				if (mOnUserInfo != null)
				{
					Bundle b = new Bundle();
					b.putString("error", message);
					
					Bundle root = new Bundle();
					root.putBoolean("PARAM_0", false);
					root.putBundle("PARAM_1", b);
					
					mOnUserInfo.InvokeMe(root);
					mOnUserInfo = null;
				}
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					// params here is the execute argument array, which shadows the outer String:
					// params[0] is the method name and params[1] the fields list.
					map.put("fields", params[1]);

					result = mOdnoklassniki.request(params[0], map, "get");
				}
				catch (Exception ex)
				{
					// On this path the callback is invoked on the worker thread; onPostExecute
					// then receives null and finds the callback already cleared.
					Log.e("LOG_TAG", "OK Failed to get current user info", ex);

					String error = "Failed to get current user info: " + ex.getMessage();
					onUserInfoError(error);
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get current user result: " + result);

					// b stays true on every path that reaches the success bundle, because a parse
					// failure leaves jresult null and takes the error branch.
					boolean b = true;
					JSONObject jresult = null;
					String s = "";
					try
					{
						jresult = new JSONObject(result);
					}
					catch (JSONException ex)
					{
						Log.e("LOG_TAG", "OK Failed to parse current user info", ex);
						s = "Failed to parse current user info: " + ex.getMessage() + " result = " + result;
						b = false;
					}
					
					
					if (jresult == null)
					{
						onUserInfoError(s);
					}
					else
					{
						String error_msg = "";
						int error_code = 0;
						
						Bundle root = new Bundle();

						// optString and optInt give an empty string and 0 for missing keys, so a
						// reply without error_msg counts as success whatever its error_code.
						error_msg = jresult.optString("error_msg");
						error_code = jresult.optInt("error_code");
						
						
						if (!error_msg.isEmpty())
						{
							if (!mIsRetry)
							{
								// Example: error_code 102 with no handler set creates the handler
								// and refreshes the token; the callback is not invoked now but
								// later by the retry or by OnFail. While another relog holds
								// mErrorHandler, the error is reported directly instead.
								if (error_code == RequestUserInfoErrorHandler.ERROR_CODE && mErrorHandler == null) // relog user
								{
									mErrorHandler = new RequestUserInfoErrorHandler(OdnoklassnikiSC.this, url, params, callback, error_msg, error_code);
									mErrorHandler.Start();
								}
								else
								{
									onUserInfoError("ERROR: Get current user result: " + error_msg);
									
									Log.e(LOG_TAG, "OK ERROR: Get current user result: " + error_msg);
								}
							}
							else
							{
								// The retried request failed again: the handler appends this
								// message to its log and passes the combined text to the callback,
								// so no second relog starts and the callback still fires once.
								mErrorHandler.Log(error_msg);
								mErrorHandler.OnFail();
								mErrorHandler = null;
							}
						}
						else
						{
							// The retried request's success ends the relog.
							if (mIsRetry)
								mErrorHandler = null;

							// Missing fields become empty strings, so a successful callback always
							// receives all six keys.
							Bundle result_bundle = new Bundle();
							result_bundle.putString("id", jresult.optString("uid"));
							result_bundle.putString("name", jresult.optString("name"));
							result_bundle.putString("gender", jresult.optString("gender"));
							result_bundle.putString("birthday", jresult.optString("birthday"));
							result_bundle.putString("location", jresult.optString("location"));
							result_bundle.putString("pic128x128", jresult.optString("pic128x128"));
							
							root.putBoolean("PARAM_0", b);
							root.putBundle("PARAM_1", result_bundle);

							if (mOnUserInfo != null)
							{
								mOnUserInfo.InvokeMe(root);
								mOnUserInfo = null;
							}
						}
					}
				}
				else
				{
					onUserInfoError("Result is null or empty");
				}
			}
		}.execute(url, params);
	}
	
	/**
	 * Loads the ids of the user's friends through friends.get.
	 */
	public void RequestFriendIds(final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestFriendsList");
		
		LoadFriendIds(FRIENDS_GET_CMD, callback);
	}
	/**
	 * Like RequestFriendIds, but through friends.getByDevices, which LoadFriendIds sends with
	 * devices set to ANDROID.
	 */
	public void RequestFriendIdsForInvite(final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestFriendsList");

		LoadFriendIds(FRIENDS_GETBYDEVICES_CMD, callback);
	}
	
	/**
	 * Passes users as uids and params as fields to users.getInfo; the reply must be a non-empty
	 * JSON array, and each object in it becomes one bundle inside PARAM_1.
	 */
	public void RequestUsersInfo(String users, String params, final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestUserInfos: users = " + users + ", params = " + params);

		new AsyncTask<String, Void, String>()
		{
			private JNICallback mOnUsersInfo = callback;

			// Nests the error one level deeper than the other requests, under PARAM_1 then
			// PARAM_0, matching the per-user layout of a success reply.
			private void onUserInfosError(String message)
			{
				if (mOnUsersInfo != null)
				{
					Bundle b = new Bundle();
					b.putString("error", message);

					Bundle users = new Bundle();
					users.putBundle("PARAM_0", b);

					Bundle root = new Bundle();
					root.putBoolean("PARAM_0", false);
					root.putBundle("PARAM_1", users);

					mOnUsersInfo.InvokeMe(root);
					mOnUsersInfo = null;
				}
			}

			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("uids", params[0]);
					map.put("fields", params[1]);
					
					result = mOdnoklassniki.request(USERS_GET_INFO_CMD, map, "get");
				}
				catch (Exception ex)
				{
					Log.e("LOG_TAG", "OK Failed to get user infos", ex);

					String error = "Failed to get user infos: " + ex.getMessage();
					onUserInfosError(error);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get user infos result: " + result);

					JSONArray jresult = null;
					String s = "";
					try
					{
						jresult = new JSONArray(result);
					}
					catch (JSONException ex)
					{
						Log.e("LOG_TAG", "OK Failed to parse user infos", ex);
						s = "Failed to parse user infos: " + ex.getMessage() + " result = " + result;
					}

					// An empty array counts as failure; s is then still empty, so the reported
					// message is empty too.
					if (jresult == null || jresult.length() == 0)
					{
						onUserInfosError(s);
					}
					else
					{
						Bundle root_friends = new Bundle();

						for (int i = 0; i < jresult.length(); ++i)
						{
							JSONObject jfriend = null;
							jfriend = jresult.optJSONObject(i);

							if (jfriend != null)
							{
								Bundle bundle = new Bundle();
								bundle.putString("id", jfriend.optString("uid"));
								bundle.putString("name", jfriend.optString("name"));
								bundle.putString("gender", jfriend.optString("gender"));
								bundle.putString("birthday", jfriend.optString("birthday"));
								bundle.putString("location", jfriend.optString("location"));
								bundle.putString("pic128x128", jfriend.optString("pic128x128"));

								// Keys follow the array index, so elements that are not objects
								// leave gaps: for [user, 5, user] the bundle holds PARAM_0 and
								// PARAM_2 only.
								root_friends.putBundle("PARAM_" + i, bundle);
							}
						}

						Bundle root = new Bundle();
						root.putBoolean("PARAM_0", true);
						root.putBundle("PARAM_1", root_friends);

						if (mOnUsersInfo != null)
						{
							mOnUsersInfo.InvokeMe(root);
							mOnUsersInfo = null;
						}
					}
				}
				else
				{
					onUserInfosError("Result is null or empty");
				}
			}
		}.execute(users, params);

	}
	
	/**
	 * Runs url as an SDK method whose only argument is devices for friends.getByDevices, expects a
	 * JSON array of ids and returns them under keys to[0], to[1] and so on.
	 */
	public void LoadFriendIds(String url, final JNICallback callback)
	{
		new AsyncTask<String, Void, String>()
		{
			private JNICallback mOnFriends = callback;

			// Failure carries PARAM_0 false and an empty PARAM_1 bundle, with no message.
			private void onFriendListError()
			{
				if (mOnFriends != null)
				{
					Bundle friends = new Bundle();

					Bundle root = new Bundle();
					root.putBoolean("PARAM_0", false);
					root.putBundle("PARAM_1", friends);

					mOnFriends.InvokeMe(root);
					mOnFriends = null;
				}
			}

			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					
					String url = params[0];
					Map<String, String> map = new HashMap<String, String>();
					
					if (FRIENDS_GETBYDEVICES_CMD.equals(url))
					{
						map.put("devices", "ANDROID");
					}
					
					result = mOdnoklassniki.request(url, map, "get");
				}
				catch (IOException ex)
				{
					Log.e("LOG_TAG", "OK Failed to request friends list", ex);
					onFriendListError();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Response on friends.get/getByDevices: " + result);
					

					JSONArray jresult = null;
					try
					{
						jresult = new JSONArray(result);
					}
					catch (JSONException ex)
					{
						Log.e("LOG_TAG", "OK Failed to parse user friend ids", ex);
					}
					
					// A parse failure and an empty array are both reported as failure, so a user
					// without friends gets false rather than an empty list.
					if (jresult == null || jresult.length() == 0)
					{
						onFriendListError();
                	}
					else
					{
                		Bundle root_friends = new Bundle();
                		
                		for (int i = 0 ; i < jresult.length(); ++i)
                		{
                			// Example: a reply ["11","22"] gives to[0] = 11 and to[1] = 22.
                			String jid = jresult.optString(i,"");
                			
		                	String key = "to[" + i + "]";
		                	root_friends.putString(key, jid);
                		}
                		
                		Bundle root = new Bundle();
                		root.putBoolean("PARAM_0", true);
                		root.putBundle("PARAM_1", root_friends);
                		
                		if (mOnFriends != null)
		                {
		                	mOnFriends.InvokeMe(root);
		                	mOnFriends = null;
		                }
                	}					
				}
				else
				{
					onFriendListError();
				}
			}
		}.execute(url);
	}
	
	
	/**
	 * Calls url with uid as uids and params as fields, and reports only the first element of the
	 * reply array: its uid as id and its pic128x128 as url.
	 */
	public void RequestUserPic(String url, String uid, String params, final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestUserPic: url = " + url + ", uids = " + uid + ", param = " + params);
		
		new AsyncTask<String, Void, String>()
		{
			private JNICallback mOnUserPic = callback;

			private void onUserPicError(String message)
			{
				if (mOnUserPic != null)
				{
					Bundle b = new Bundle();
					b.putString("error", message);

					Bundle root = new Bundle();
					root.putBoolean("PARAM_0", false);
					root.putBundle("PARAM_1", b);

					mOnUserPic.InvokeMe(root);
					mOnUserPic = null;
				}
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("uids", params[1]);
					map.put("fields", params[2]);

					result = mOdnoklassniki.request(params[0], map, "get");
				}
				catch (Exception ex)
				{
					Log.e("LOG_TAG", "OK Failed to get user pic", ex);

					String error = "Failed to get user pic: " + ex.getMessage();
					onUserPicError(error);
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get user pic: " + result);

					Bundle root = new Bundle();
					boolean b = true;
					JSONArray jresult = null;
					String s = "";
					try
					{
						jresult = new JSONArray(result);
					}
					catch (JSONException ex)
					{
						Log.e("LOG_TAG", "OK Failed to parse user friends", ex);
						s = "Failed to parse user friends: " + ex.getMessage() + " result = " + result;
						b = false;
					}

					if (jresult == null || jresult.length() == 0)
					{
						onUserPicError(s);
					}
					else
					{
						
						root.putBoolean("PARAM_0", b);
						
						JSONObject jsonuserpic = jresult.optJSONObject(0);

						Bundle bundle = new Bundle();
						bundle.putString("id", jsonuserpic.optString("uid"));
						bundle.putString("url", jsonuserpic.optString("pic128x128"));

						
						root.putBundle("PARAM_1", bundle);

						if (mOnUserPic != null)
						{
							mOnUserPic.InvokeMe(root);
							mOnUserPic = null;
						}
					}
				}
				else
				{
					onUserPicError("Result is null or empty");
				}
			}
		}.execute(url, uid, params);
	}
	
	/**
	 * Sends friends.appInvite with friends as uids, invitation as text and devices set to ANDROID;
	 * the answer carries PARAM_0 only, with no PARAM_1.
	 */
	public void InviteFriends(String friends, String invitation, final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK InviteUsers friends uid = " + friends);
		Log.d(LOG_TAG, "OK InviteUsers invitationText = " + invitation);

		new AsyncTask<String, Void, String>()
		{
			private JNICallback mOnInvite = callback;

			private void onInviteError()
			{
				if (mOnInvite != null)
				{
					Bundle root = new Bundle();
					root.putBoolean("PARAM_0", false);
					mOnInvite.InvokeMe(root);
					mOnInvite = null;
				}
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("uids", params[0]);
					map.put("text", params[1]);
					map.put("devices", "ANDROID");
					result = mOdnoklassniki.request("friends.appInvite", map, "get");
				}
				catch (Exception ex)
				{
					Log.e(LOG_TAG, "OK Failed to invite friends", ex);
					
					onInviteError();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get current user result: " + result);
					JSONObject json = null;
					String error_msg = null;
					try {
						json = new JSONObject(result);
						error_msg = json.optString("error_msg");
					} catch (JSONException ex) {
						Log.e(LOG_TAG, "OK Failed to parsing invite friends result", ex);
					}
					// error_msg stays null when the reply is not a JSON object, which sends that
					// case to the error branch; a parsed object without error_msg yields an empty
					// string and counts as answered.
					if (error_msg != null && error_msg.isEmpty())
					{
						int count = json.optInt("count", 0);
	                	
	                	Bundle b = new Bundle();
	                	// True only for a positive count; example: a reply of {"count":0} reports
	                	// false, as does a reply without count.
	                	b.putBoolean("PARAM_0", count > 0 ? true : false);
	
	                	
	                	if (mOnInvite != null){
	                		mOnInvite.InvokeMe(b);
	                		mOnInvite = null;
	                	}
					}
					else
					{
						Log.e(LOG_TAG, "OK ERROR: Invite users result: " + error_msg);
	                	onInviteError();
					}
				}
				else
				{
					onInviteError();
				}
			}
		}.execute(friends, invitation);		
	}
	
	/**
	 * Asks group.getUserGroupsByIds about uid in group gid. PARAM_0 tells whether a status was
	 * obtained and PARAM_1 whether it is ACTIVE; every failure reports false for both.
	 */
	public void RequestUserLikesGroup(String uid, String gid, final JNICallback callback)
	{
		Log.d(LOG_TAG, "OK RequestUserLikesGroup uid = " + uid + ", gid = " + gid);

		new AsyncTask<String, Void, String>()
		{
			private JNICallback mOnLike = callback;

			private void onLikeError()
			{
				if (mOnLike != null)
				{
					Bundle b = new Bundle();
					b.putBoolean("PARAM_0", false);
					b.putBoolean("PARAM_1", false);
					mOnLike.InvokeMe(b);
					mOnLike = null;
				}
			}

			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("uids", params[0]);
					map.put("group_id", params[1]);
					result = mOdnoklassniki.request("group.getUserGroupsByIds", map, "get");
				}
				catch (Exception ex)
				{
					Log.e(LOG_TAG, "OK Failed to request like group", ex);
					
					onLikeError();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (result != null && !result.isEmpty())
				{
					Log.v(LOG_TAG, "OK Get like group result: " + result);
					JSONArray jresult = null;
					try {
						jresult = new JSONArray(result);
					} catch (JSONException ex) {
						Log.e(LOG_TAG, "OK Failed to parsing like group result", ex);
					}
					if (jresult == null || jresult.length() == 0)
					{
						onLikeError();
	                }
					else
					{
						JSONObject jgroup = jresult.optJSONObject(0);
						String group_status = jgroup.optString("status", "");

						
	                	Bundle b = new Bundle();
	                	b.putBoolean("PARAM_0", true);
	                	
						// compareTo returns 0 only for an exact, case-sensitive match, so status
						// ACTIVE gives true and any other non-empty status gives false.
						int res = group_status.compareTo("ACTIVE");
						Log.v(LOG_TAG, "OK Get like group status: " + group_status + ", isActive = " + res);
						
						// A missing or empty status goes to the error path, and the partly built
						// bundle b is dropped.
						if (group_status.isEmpty())
						{
							onLikeError();
						}
						else
						{
		                	b.putBoolean("PARAM_1", (res == 0 ? true : false));

	                		if (mOnLike != null)
			                {
	                    		mOnLike.InvokeMe(b);
	                    		mOnLike = null;
			                }
						}
	                }					
				}
				else
				{
					onLikeError();
				}
			}
			
		}.execute(uid, gid);
	}

	
	
	/**
	 * Delivers the login result as PARAM_0; on_login is invoked without a check, so it must not be
	 * null.
	 */
	private void InvokeLoginCallback(JNICallback on_login, boolean result)
	{
		Bundle b = new Bundle();
		b.putBoolean("PARAM_0", result);
		on_login.InvokeMe(b);
	}
	
	/**
	 * Completes the pending Login at most once; token events with no pending login are only
	 * logged.
	 */
	private void onLogin(boolean result)
	{
		Log.v(LOG_TAG, "OK onLogin " + "isLogged = " + result);
		if (mOnLogin != null)
		{
			InvokeLoginCallback(mOnLogin, result);
			mOnLogin = null;
		}
	}
	
	/**
	 * Asks the SDK for a refresh only when a token is already held; the outcome arrives through
	 * the token listener, not as a return value.
	 */
	private void RefreshToken()
	{
		Log.d(LOG_TAG, "OK try RefreshToken");

		if (mOdnoklassniki.hasAccessToken())
		{
			Log.d(LOG_TAG, "OK Token Refreshed");
			
			mOdnoklassniki.refreshToken(mActivity);
		}
	}
	
	// OdnoklassnikiErrorHandler
	public abstract class OdnoklassnikiErrorHandler
	{
		/**
		 * Lets handlers call back into the owning OdnoklassnikiSC to refresh the token and resend.
		 */
		protected OdnoklassnikiSC instance = null;
		protected int errorCode;
		/**
		 * Messages collected during one relog, handed to the callback on failure.
		 */
		protected StringBuilder handlerLog = new StringBuilder("");
		
		public OdnoklassnikiErrorHandler(OdnoklassnikiSC instance)
		{
			this.instance = instance;
		}
		
		/**
		 * Separates entries with a semicolon: a log holding A followed by Log("B") reads "A; B".
		 */
		public void Log(String log)
		{
			if (handlerLog.toString().equals("")) {
				handlerLog.append(log);
			} else {
				handlerLog.append("; " + log);
			}
		}

		/**
		 * Start begins recovery; OnSuccess and OnFail are called by the token listener, and OnFail
		 * also by a failed retry.
		 */
		public abstract void Start();
		public abstract void OnSuccess();
		public abstract void OnFail();
	}
	
	/**
	 * Recovers a RequestUserInfo call that failed with ERROR_CODE by refreshing the token and
	 * resending the same url, params and callback.
	 */
	public class RequestUserInfoErrorHandler extends OdnoklassnikiErrorHandler
	{
		/**
		 * The error_code that makes RequestUserInfo start a relog.
		 */
		public static final int ERROR_CODE = 102;
		
		private String url;
		private String params;
		/**
		 * RequestUserInfo compares it by identity to recognise the retry, so the resend must pass
		 * this same object.
		 */
		private JNICallback callback = null;
		
		public RequestUserInfoErrorHandler(OdnoklassnikiSC instance, String url, String params, JNICallback callback, String log, int code)
		{
			super(instance);
			this.url = url;
			this.params = params;
			this.callback = callback;
			this.errorCode = code;

			// The first log entry is the original error message, so a failure report starts with
			// it.
			handlerLog.append(log);
		}

		public void Start()
		{
			instance.RefreshToken();
		}
		public void OnSuccess()
		{
			// Resends with the same callback; the new task finds this handler in mErrorHandler and
			// treats itself as the retry.
			instance.RequestUserInfo(url, params, callback);
		}
		/**
		 * Reports failure once with the whole log as the error text; clearing callback makes a
		 * second OnFail do nothing.
		 */
		public void OnFail()
		{
			if (callback != null)
			{
				Bundle b = new Bundle();
				b.putString("error", handlerLog.toString());
				
				Bundle root = new Bundle();
				root.putBoolean("PARAM_0", false);
				root.putBundle("PARAM_1", b);
				
				callback.InvokeMe(root);
				callback = null;
			}
		}
	}
}
