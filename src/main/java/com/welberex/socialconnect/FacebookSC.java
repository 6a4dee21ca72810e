/*
 * Wraps the Facebook SDK's Session API for a host activity, covering login, logout, permission
 * requests, Graph API reads, web dialogs and Open Graph publishing. The host forwards its
 * lifecycle calls (onCreate, onStart, onStop, onActivityResult, onSaveInstanceState), so the SDK's
 * single active session is created, restored, saved and fed results. Request methods report
 * through a JNICallback with a Bundle whose PARAM_0 mostly holds an error bundle (errorCode 0 and
 * an empty message on success) and whose PARAM_1 holds the payload. Requests are started on the UI
 * thread via runOnUiThread, and several results are posted back to it as well.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSC {
	private static final String LOG_TAG = "FacebookSC";
	private static final int REQUEST_CODE = 1467425727;
	
	private static final int SocialErrorUnknown = 10000;//Social error code - unknown error
	private static final int SocialErrorLoginFailed = 10001;//Social error code - login failed
	private static final int SocialErrorNoActiveSession = 10002;//Social error - no active session available
		
	/**
	 * Read permissions asked for at login and by RequestAllPermissions; PUBLISH_PERMISSIONS is
	 * what the publish step of that chain requests.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Shared callback with no JNICallback, so it only logs state changes. onStart registers it on
	 * the active session, onStop removes it, and onCreate passes it when restoring a saved
	 * session.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/**
	 * Marks the read request issued by RequestAllPermissions; onActivityResult matches it to
	 * follow up with the publish request.
	 */
	private final int REQUEST_READ_PERMISSIONS = 100; 
	
	/**
	 * Host activity: the context for new sessions, the owner of permission and dialog UI, and the
	 * target of every runOnUiThread call.
	 */
	Activity m_activity = null;
	
	public FacebookSC (Activity parentActivity)
	{
		m_activity = parentActivity;
	}
	
	/**
	 * Makes sure an active session exists, creating one bound to the activity if needed, and
	 * attaches the shared status callback. addCallback runs on each call, and onStop removes it
	 * again, so each onStart is matched by one removal.
	 */
	private void CreateNewSession () {
		Session session =  Session.getActiveSession();
	    if (session == null) {
	        session = new Session(m_activity);
	        Session.setActiveSession(session);
	    }

	    session.addCallback(statusCallback);
	}

	
	/**
	 * Runs only when no session is active. A session saved in savedInstanceState is restored
	 * first, with the shared callback; failing that, a new unopened one is created. An already
	 * active session is left untouched.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(m_activity, null, statusCallback, savedInstanceState);
		    }
		    if (session == null) {
		        session = new Session(m_activity);
		    }
		    Session.setActiveSession(session);
		}
		
	}
	
	public void onStart()
	{
		CreateNewSession ();
	}
	
	/**
	 * Detaches the shared status callback added in onStart; the session itself stays active.
	 */
	public void onStop ()
	{
		Session session = Session.getActiveSession();
		if(session != null) {
			session.removeCallback(statusCallback);
		}
	}
	
	/**
	 * Must be forwarded from the host's onActivityResult so the session can finish login or
	 * permission flows. session.onActivityResult runs first, so the session has handled the read
	 * result before the publish permissions are requested, whatever resultCode was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Session session = Session.getActiveSession();
	    if(session != null) {
	        session.onActivityResult(m_activity, requestCode, resultCode, data);
	        if(requestCode == REQUEST_READ_PERMISSIONS) {
	        	RequestPermissions(false, PUBLISH_PERMISSIONS.toArray(new String[PUBLISH_PERMISSIONS.size()]), -1);
	        }
	    }
	}
	
	/**
	 * Stores the active session in the activity's state bundle, which onCreate can later restore
	 * from.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		Session session = Session.getActiveSession();
		if(session != null) {
			Session.saveSession(session, bundle);
		}
	}
	
	/**
	 * True only when an active session exists and is opened; a created but unopened session, or a
	 * closed one, counts as not authorised.
	 */
	public boolean IsAuthorised()
	{
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}
	
	/**
	 * Success marker for PARAM_0: errorCode 0 and an empty errorMessage, the same keys
	 * CreateErrorBundle fills.
	 */
	private Bundle CreateNoErrorBundle()
	{
		//No error callback
		Bundle error = new Bundle();
		error.putInt("errorCode", 0);
	    error.putString("errorMessage", "");
	    return error;
	}
	
	/**
	 * Error shape that every callback reads from PARAM_0: an int errorCode plus a string
	 * errorMessage.
	 */
	private Bundle CreateErrorBundle (int _code, String _message)
	{
		Bundle error = new Bundle();
		error.putInt("errorCode", _code);
	    error.putString("errorMessage", _message);
	    return error;

	}
	
	/**
	 * Opens the active session with the read permissions; show_ui false attempts the login without
	 * showing UI. The outcome reaches on_login through a dedicated SessionStatusCallback, which
	 * calls it once, on open or on login failure.
	 */
	public void Login(boolean show_ui, JNICallback on_login, boolean allow_publish)
	{
		Log.d(LOG_TAG, "Logging in");		
		try {	
			Session session = Session.openActiveSession(m_activity, show_ui, 
					READ_PERMISSIONS, new SessionStatusCallback(on_login));
			// A null session means none could be opened; throwing here lets the catch report it
			// the same way as any other failure.
			if (session == null) {
				throw new FacebookException("Log in attempt failed in " + (show_ui ? "UI" : "silent") + " mode.");
			}
		}
		catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
			e.printStackTrace();
			// On failure on_login gets SocialErrorLoginFailed with the exception text in PARAM_0
			// and an empty PARAM_1, invoked directly on the calling thread.
			if (on_login != null) {
				Bundle	callbackValues = new Bundle();
				callbackValues.putBundle("PARAM_0", CreateErrorBundle(SocialErrorLoginFailed, e.toString()));
				callbackValues.putBundle("PARAM_1", new Bundle());
				on_login.InvokeMe(callbackValues);
			}
		}
		
	}
	
	/**
	 * Closes the session and clears its cached token, so that token is not reused by a later
	 * login. An absent or already closed session is ignored.
	 */
	public void Logout()
	{
		Log.d(LOG_TAG, "Logging out");
		Session session = Session.getActiveSession();
	    if (session != null && !session.isClosed()) {
	        session.closeAndClearTokenInformation();
	    }
	}
	
	/**
	 * Both public variants pass -1 as the request code, so onActivityResult does not chain a
	 * publish request after them.
	 */
	public void RequestReadPermissions(String [] szPermitions)
	{
		RequestPermissions(true, szPermitions, -1);
	}
	
	public void RequestPublishPermissions(String [] szPermitions)
	{
		RequestPermissions(false, szPermitions, -1);
	}
	
	/**
	 * Starts the read-then-publish chain. The read request carries REQUEST_READ_PERMISSIONS, and
	 * the publish request for PUBLISH_PERMISSIONS follows either from onActivityResult or, when
	 * nothing needs asking, directly from RequestPermissions.
	 */
	public void RequestAllPermissions()
	{
		RequestPermissions(true, READ_PERMISSIONS.toArray(new String[READ_PERMISSIONS.size()]), REQUEST_READ_PERMISSIONS);
	}
	
	
	
	/**
	 * ReadOrPublish true requests read permissions, false requests publish ones, and nothing
	 * happens unless the active session is open. Permissions the user already declined are dropped
	 * so they are not asked again, and a request is sent only when the session lacks one of the
	 * remaining permissions.
	 */
	private void RequestPermissions(boolean ReadOrPublish, String [] szPermitions, int requestCode)
	{
		Log.d(LOG_TAG, "RequestPermissions called");
			
		// Copied into an ArrayList because Arrays.asList is fixed-size and the declined filter
		// removes items from it.
		List<String> aPermitions = new ArrayList<String>();
		aPermitions.addAll(Arrays.asList(szPermitions));		

		Session session = Session.getActiveSession();
	    if (session != null && session.isOpened()) {
	    	List<String>aDeclinedPermissions = session.getDeclinedPermissions();
	    	//Remove already declined permitions
	    	for (int i=0;i<aPermitions.size() && aDeclinedPermissions.size() > 0;){
	    		if (aDeclinedPermissions.contains(aPermitions.get(i))) {
	    			aPermitions.remove(i);
	    		}
	    		else {
	    			i++;	
	    		}	    		
	    	}	    
	    	
			List<String>aSessionPermissions = session.getPermissions();					
	    		// containsAll on an empty list is true, so if every asked permission was declined,
	    		// no request is sent.
	    		if (!aSessionPermissions.containsAll(aPermitions)) {
	    		Log.d(LOG_TAG, "Ready to request publish permitions");

    			// setRequestCode lets onActivityResult recognise the read request from
    			// RequestAllPermissions; other callers pass -1.
    			Session.NewPermissionsRequest newPermissionsRequest = new Session
			    		  .NewPermissionsRequest(m_activity, aPermitions)
		    		  .setRequestCode(requestCode);
    			if (ReadOrPublish) {
    				session.requestNewReadPermissions(newPermissionsRequest);	
    			}
    			else {
    				session.requestNewPublishPermissions(newPermissionsRequest);		    			
    			} 	    				
			   
	    	}
	    		// With no read request to make, the publish request that onActivityResult chains to
	    		// it is made now.
	    		else if (requestCode == REQUEST_READ_PERMISSIONS) {
	    			RequestPermissions(false, PUBLISH_PERMISSIONS.toArray(new String[PUBLISH_PERMISSIONS.size()]), -1);
	    		}
	    }
	}
	
	
	
	/**
	 * Reports SocialErrorNoActiveSession with an empty payload, posted to the UI thread like the
	 * friends list results.
	 */
	private void FriendsInvalidSessionError(final JNICallback callback)
	{
		final Bundle	values = new Bundle();
		values.putBundle("PARAM_0", CreateErrorBundle(SocialErrorNoActiveSession, "Facebook. No active session found."));
		values.putBundle("PARAM_1", new Bundle());
		
		Runnable r = new Runnable() {
			public void run() {
				callback.InvokeMe(values);
			}
		};
		m_activity.runOnUiThread(r);
	}
	
	/**
	 * Fetches me/friends and every following page, gathering each friend's id and name into one
	 * bundle. It then posts a single callback on the UI thread with the full list or the first
	 * error. The session is checked inside the UI-thread runnable, so the check reflects the state
	 * when the request starts.
	 */
	public void RequestFriendsList(final JNICallback callback) {
		Runnable r = new Runnable() {
						
			@Override
			public void run() {
				final Session session = Session.getActiveSession();
			    if (session == null || !session.isOpened()) {
			    	FriendsInvalidSessionError(callback);
			    	return;
			    }
			    
			    // Shared across all pages; its current size gives the next free PARAM_ index, so
			    // keys run from PARAM_0 with no gaps between pages.
			    final Bundle friends = new Bundle();

			    // Kept in a named variable so that each next-page request can be given this same
			    // instance.
			    Request.Callback recursionCallback = new Request.Callback() {
				    @Override
				    public void onCompleted (Response response) {
				    	final Bundle	callbackValues = new Bundle();
				    	if (response.getError() != null) {
				    		FacebookRequestError error = response.getError();
				    		// A Graph error ends paging at once, and the friends already gathered
				    		// are not sent.
				    		callbackValues.putBundle("PARAM_0", CreateErrorBundleFromMessage(error.toString()));
				    		callbackValues.putBundle("PARAM_1", new Bundle());
				    	}
				    	else {
					    	GraphObjectList<GraphObject> data = null;
			        		GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
			        		if (multiResult != null) {
				        		data = multiResult.getData();
			        		}
					    	
					    	// A page without a data list adds nothing but still follows paging.
					    	if(data != null) {
			        		
					    		// Example: after a first page of 25 friends, the first friend of
					    		// the second page is stored as PARAM_25.
					    		int countOffset = friends.size();
		        			
					    		List<GraphUser> users = data.castToListOf(GraphUser.class);       		
					    		for(int i = 0; i < users.size(); i++) {
					    			GraphUser user = users.get(i);
		
					    			Bundle info = new Bundle();
					    			info.putString("id", user.getId());
					    			info.putString("name", user.getName());					       			
					    			friends.putBundle("PARAM_" + (i + countOffset), info);
					    		}
					    	}
					    	// Follow paging until all friends are collected
					    	Request nextPage = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
					    	// Returning here skips the callback; the page request re-enters
					    	// onCompleted with the same friends bundle.
					    	if(nextPage != null) {
					    		nextPage.setCallback(this);
					    		nextPage.executeAsync();
					    		return;				    						    		
					    	}
					    	
				    		callbackValues.putBundle("PARAM_0", CreateNoErrorBundle());
				    		callbackValues.putBundle("PARAM_1", friends);
				    	}
				    	
				    	Runnable r = new Runnable() {
		        	    	public void run() {
		        	    		callback.InvokeMe(callbackValues);
		        	    	}
		        	    };
		        	    // Whether it carries an error or the full list, the callback is run on the
		        	    // UI thread.
		        	    m_activity.runOnUiThread(r);
				    }
			    };
			    Request friendsRequest = new Request(session, "me/friends", null, null, recursionCallback);

			    friendsRequest.executeAsync();
				
			}

		};
		m_activity.runOnUiThread(r);
	}
	
	
	/**
	 * Fetches me/invitable_friends in one request without paging, returning the id, name and
	 * picture url of each friend as PARAM_0 onward. Unlike RequestFriendsList, the callback is
	 * invoked directly inside onCompleted rather than posted to the UI thread.
	 */
	public void RequestInvitableFriendsList(final JNICallback callback) 
	{
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				final Session session = Session.getActiveSession();
			    if (session == null || session.isOpened() == false) {
			    	FriendsInvalidSessionError(callback);
			    	return;
			    }

			    Request.Callback requestCallback = new Request.Callback() {
				    @Override
				    public void onCompleted (Response response) {
				    	Bundle	callbackValues = new Bundle();
				    	FacebookRequestError error = response.getError();
				    	JSONArray users;
				    	if (error != null) {
				    		callbackValues.putBundle("PARAM_0", CreateErrorBundleFromMessage(error.toString()));
				    		callbackValues.putBundle("PARAM_1", new Bundle());
				    	}
				    	else {
				    		// Success is recorded before parsing; the catch below overwrites
				    		// PARAM_0 if any entry lacks id, name or picture.data.url.
				    		callbackValues.putBundle("PARAM_0", CreateNoErrorBundle());
				            JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();

				            try {
				                users = innerJSONObject.getJSONArray("data");
				                Bundle list = new Bundle();
				                for(int i = 0; i <  users.length(); i++)
				                {
				                	Bundle info = new Bundle();
				                	JSONObject jsonObject = users.getJSONObject(i);
				                	info.putString("id", jsonObject.getString("id"));
				                	info.putString("name", jsonObject.getString("name"));
				                			                	
				                	String picture = jsonObject.getJSONObject("picture")
				                								.getJSONObject("data")
				                								.getString("url");
				                	info.putString("picture", picture);
				                	
				                	// Indexed by position within this single response, starting at
				                	// PARAM_0.
				                	list.putBundle("PARAM_" + i, info);

				                	Log.d(LOG_TAG, "FB Friend name to invite: " 
				                			+ jsonObject.getString("name"));
				                	Log.d(LOG_TAG, "FB Friend id to invite: " 
				                			+ jsonObject.getString("id"));
				                }

			                	callbackValues.putBundle("PARAM_1", list);
				            } catch (Throwable t) {
				                Log.e(LOG_TAG, "RequestInvitableFriendsList: " + t);
				                // A list that can't be read is reported as an error, not as success.
				                callbackValues.putBundle("PARAM_0", CreateErrorBundle(SocialErrorUnknown, t.toString()));
				                callbackValues.putBundle("PARAM_1", new Bundle());
				            }	                	
				        }    	                	    	
				        callback.InvokeMe(callbackValues);	         
				    }
			    };
			    if(session != null && session.isOpened() == true) {
				    Bundle parameters = new Bundle();
				    // Field expansion asks for a 128x128 picture, whose nested picture.data.url is
				    // what the parser reads.
				    parameters.putString("fields", "name,picture.width(128).height(128)");
		            Request request = new Request(session, "me/invitable_friends", parameters, 
		                 HttpMethod.GET, requestCallback);

		            try {            
		            	request.executeAsync();
		            }
		            catch (Throwable e) {
		                Log.e(LOG_TAG, "Request invitable friends execute async failed: " + e);
		            	}
			    }
			}

		};
		m_activity.runOnUiThread(r);

	}
	

	
	/**
	 * Strips braces and the "name: " prefix from one comma-separated fragment of the error text,
	 * or returns empty when the fragment does not mention _param. Example: " errorCode: 531" with
	 * errorCode gives " 531", which the caller trims.
	 */
	private String GetErrorParameter(String _part, String _param)
	{
		String retVal = "";
		if (_part.contains(_param)) {
			retVal = _part.replace("{", "").replace("}", "").replace(_param + ": ", "");
		}
		return retVal;

	}
		
	/**
	 * Parses FacebookRequestError.toString() by splitting on commas and reading fragments by
	 * position: index 1 for errorCode and index 3 for errorMessage. Because of the split, an
	 * errorMessage that contains commas keeps only its text up to the first comma.
	 */
	private Bundle CreateErrorBundleFromMessage(String _error)
	{
		//_error format: 
		//{HttpStatus: 400, 
		//errorCode: 531, 
		//errorType: ParsingError, 
		//errorMessage: ..., 
		//errorUserTitle: null, 
		//errorUserMessage: null, 
		//requestId: ...}
		String parts[] = _error.split(",");
		// The default is negative, -10000, unlike the positive SocialErrorUnknown that other paths
		// report; it stays when the errorCode fragment yields nothing.
		Integer errorCode = -SocialErrorUnknown;
		String value = GetErrorParameter(parts[1], "errorCode");
		if (!value.isEmpty()) {
			errorCode = Integer.parseInt(value.trim());
		}
		
		String errorType = GetErrorParameter(parts[2], "errorType");
		String errorMessage = GetErrorParameter(parts[3], "errorMessage");

		Bundle error = new Bundle();
		error.putString("errorMessage", errorMessage);
		error.putInt("errorCode", errorCode);
		return error;
	}
	
	/**
	 * Runs a GET on any Graph path and flattens the response's top-level fields into PARAM_1 as
	 * strings, with nested values given by their toString text. Only a null session is rejected,
	 * with SocialErrorNoActiveSession. Both outcomes are posted to the UI thread.
	 */
	public void RequestOpenGraph(String url, Bundle params, final JNICallback callback)
	{
		Log.d(LOG_TAG, "FB RequestOpenGraph: " + url);		
		Session session = Session.getActiveSession();
		if (session == null) {
			final Bundle	values = new Bundle();
			values.putBundle("PARAM_0", CreateErrorBundle(SocialErrorNoActiveSession, "Facebook. No active session found."));
			values.putBundle("PARAM_1", new Bundle());
			
			Runnable r = new Runnable() {
				public void run() {
					callback.InvokeMe(values);
				}
			};
			m_activity.runOnUiThread(r);
			return;
		}
		
		final Request request = new Request(session, url, params, HttpMethod.GET, 
				new Request.Callback() {
		    	public void onCompleted(Response response) {
		    		final Bundle	callbackValues = new Bundle();
		    		FacebookRequestError error = response.getError();
			    	if (error != null) {
			    		callbackValues.putBundle("PARAM_0", CreateErrorBundleFromMessage(error.toString()));
			    		callbackValues.putBundle("PARAM_1", new Bundle());
			    	}
			    	else {
			    		Map<String, Object> map = response.getGraphObject().asMap();
			    		Bundle b = new Bundle();

			    		for(Map.Entry<String, Object> entry : map.entrySet()) {
			    			b.putString(entry.getKey(), entry.getValue().toString()); 
			    			Log.d(LOG_TAG, "FB RequestOpenGraph response: "
			    					+ entry.getKey() + "  " + entry.getValue().toString());
			    		}
			    		callbackValues.putBundle("PARAM_0", CreateNoErrorBundle());
	    				callbackValues.putBundle("PARAM_1", b);
			    	}	    	        	
	    	        Runnable r = new Runnable() {
	    	        	public void run() {
	    	        		callback.InvokeMe(callbackValues);
	    	        	}
	    	        };
	    	        m_activity.runOnUiThread(r);
		    	}
		    });
		// The request is built on the caller's thread but executed from the UI thread; an
		// executeAsync failure is only logged, and no callback is sent from here.
		Runnable r = new Runnable() {
			public void run() {
				try {
	                request.executeAsync();
	            } catch (Throwable e) {
	                Log.e(LOG_TAG, "execute async: " + e);
	            }
			}
		};
		m_activity.runOnUiThread(r);
	}
	
	
	/**
	 * GETs the given Graph path and reports in PARAM_1 whether the user likes the group, with the
	 * usual error bundle in PARAM_0. The callback runs directly inside onCompleted, not posted to
	 * the UI thread.
	 */
	public void RequestUserLikesGroup(String url, final JNICallback callback)
	{
		Log.d(LOG_TAG, "FB RequestUserLikesGroup: " + url);
		
		Session session = Session.getActiveSession();
		
				Request.Callback likesCallback = new Request.Callback() {
					    @Override
					    public void onCompleted (Response response) {
					    	Bundle	callbackValues = new Bundle();
					    	FacebookRequestError error = response.getError();
					    	if (error == null) {
					    		Map<String, Object> map = response.getGraphObject().asMap();
					    		// Defaults to false when the response has no data key.
					    		callbackValues.putBoolean("PARAM_1", false);
					    		for(Map.Entry<String, Object> entry : map.entrySet()) { 
					    			Log.d(LOG_TAG, "FB RequestOpenGraph response: \""
					    					+ entry.getKey() + "\"  \"" + entry.getValue().toString() + "\"");
					    			if (entry.getKey().equalsIgnoreCase("data")) {
					    				// A non-empty "data" value means the user likes the group
					    				callbackValues.putBoolean("PARAM_1", entry.getValue().toString().length() > 2);
					    				break;
					    			}
					    		}
					    		callbackValues.putBundle("PARAM_0", CreateNoErrorBundle());
					    	}
					    	else
					    	{
					    		callbackValues.putBundle("PARAM_0", CreateErrorBundleFromMessage(error.toString()));
					    		callbackValues.putBoolean("PARAM_1", false);
					    	}
					    	callback.InvokeMe(callbackValues);	         
						    }
					    };
					    
						final Request request = new Request(session, url, new Bundle(), 
							HttpMethod.GET, likesCallback);
					
					
            Runnable r = new Runnable() {
				public void run() {
					try {
	                    request.executeAsync();
	                } catch (Throwable e) {
	                    Log.e(LOG_TAG, "execute async: " + e);
	                }
					
				}
			};
			m_activity.runOnUiThread(r);
	} 
	
	/**
	 * GETs the given path and extracts id and picture.data.url. PARAM_0 here is a boolean success
	 * flag, not an error bundle. PARAM_1 holds id, url and is_silhouette (always false), is empty
	 * when parsing fails, and is left unset when the response has no graph object.
	 */
	public void RequestUserPic(String url, Bundle params, final JNICallback callback)
	{
		Log.d(LOG_TAG, "RequestUserPic: " + url);
		Session session = Session.getActiveSession();
		
		final Request request = new Request(session, url, params, HttpMethod.GET, new Request.Callback() {
	            public void onCompleted(Response response) {
	            Log.d(LOG_TAG, "Request.Callback.onCompleted, response: " + response);
	            Bundle	callbackValues = new Bundle();
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                    callbackValues.putBoolean("PARAM_0", false);
	                    callbackValues.putBundle("PARAM_1", new Bundle());
	                }
	                else {
	                    callbackValues.putBoolean("PARAM_0", true);
	                    GraphObject goObj = response.getGraphObject();
	                    if (goObj != null) {
	                        try {
	                            JSONObject jsObj = goObj.getInnerJSONObject().getJSONObject("picture").getJSONObject("data");
	                            Bundle values = new Bundle();
	                            values.putString("id", goObj.asMap().get("id").toString());
	                            values.putString("url", jsObj.getString("url"));
	                            values.putBoolean("is_silhouette", false);
	                            callbackValues.putBundle("PARAM_1", values);
	                        } catch (Throwable t) {
	                            callbackValues.putBundle("PARAM_1", new Bundle());
	                        }
	                    }
	                }
	                callback.InvokeMe(callbackValues);
	            }
	        });
		Runnable r = new Runnable() {
			public void run() {
				try {
	                request.executeAsync();
	            } catch (Throwable e) {
	                Log.e(LOG_TAG, "execute async: " + e);
	            }
			}
		};
		m_activity.runOnUiThread(r);
	
		
	}
	
	/**
	 * Bridges session state changes to an optional JNICallback. States that are neither opened nor
	 * closed are ignored. Otherwise a PARAM_0 bundle is built, and only OPENED,
	 * OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED invoke the callback, which is then cleared.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		private JNICallback callback = null;
		
		public SessionStatusCallback() {;}
		
		public SessionStatusCallback(JNICallback _callback) {
			callback = _callback;
		}

        public void call(Session session, SessionState state, Exception exception) {
            Log.d(LOG_TAG, "SessionStatusCallback: state = " + state + ", Exception: " + exception);
            if (state.isOpened() || state.isClosed()) {
            	Bundle	callbackValues = new Bundle();
            	switch (state) {
	            	case OPENED:
	                case OPENED_TOKEN_UPDATED:
	            		callbackValues.putBundle("PARAM_0", CreateNoErrorBundle());
	            		break;
	            	case CLOSED_LOGIN_FAILED:
	                case CLOSED:
	            		callbackValues.putBundle("PARAM_0", CreateErrorBundle(SocialErrorLoginFailed, "Login failed"));
	            		break;
	            	default:
	            		callbackValues.putBundle("PARAM_0", CreateErrorBundle(SocialErrorLoginFailed, "Login failed"));
	            		break;
            	}
            	try {
            		// The native callback is invoked only once
            		switch (state) {
	        	        // Plain CLOSED, such as after Logout, is not passed on, so a pending login
	        	        // callback waits for an open or a failed login.
	        	        case OPENED:
	        	        case OPENED_TOKEN_UPDATED:
	        	        case CLOSED_LOGIN_FAILED:
	                    	if (callback != null) {
	                    		Log.d(LOG_TAG, "SessionStatusCallback: native callback calling...");   
	                    		callback.InvokeMe(callbackValues);	      
	                    		// Cleared after the first call, so later token updates on the same
	                    		// session do not reach the native side again.
	                    		callback = null;
	                    	}
	        	            break;              
	        	        default:
	        	            break;
            		}

                } catch (Throwable e) {
                    Log.e(LOG_TAG, "SessionStatusCallback: " + e);
                    e.printStackTrace();
                }

            	
            }
        }
    }


	/**
	 * Shows a web dialog for the given action on the UI thread; params must be non-null because it
	 * is logged first. The listener treats cancellation as success, returning code 0 with the
	 * dialog's bundle or an empty one. It maps FacebookAuthorizationException to code 190 and
	 * other errors to -1.
	 */
	public void RequestDialogAction(final String action, final Bundle params, 
			final JNICallback callback)
	{
		Log.d(LOG_TAG, "RequestDialogAction: " + action + "?" + params.toString());

			  m_activity.runOnUiThread(new Runnable() {
			  
			  public void run() 
			  { 
			  try 
			  { 
			  Session session = Session.getActiveSession(); 
			  WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener()
			  {
			  @Override 
			  public void onComplete(Bundle bundle, FacebookException error) 
			  { 
				  Bundle resValues = new Bundle();
				  Log.d(LOG_TAG, "DialogCallback, values: " + bundle + " , error = " + error);
				  // An error other than cancellation occurred
				  if (error != null && !(error instanceof FacebookOperationCanceledException)) {
					  if (error instanceof FacebookAuthorizationException) {
						  resValues.putBundle("PARAM_0", CreateErrorBundle(190, error.toString()));
					  }
					  else {
						  resValues.putBundle("PARAM_0", CreateErrorBundle(-1, error.toString()));
					  }
					  resValues.putBundle("PARAM_1", new Bundle());
				  }
				  else { 
					  resValues.putBundle("PARAM_0", CreateNoErrorBundle());
					  resValues.putBundle("PARAM_1", (bundle == null)? new Bundle(): bundle);
				  } 
				  try
				  { 
					  if(callback != null) {
						  callback.InvokeMe(resValues);
					  }
				  }
				  catch(Throwable e) 
				  { 
					  Log.e(LOG_TAG, "WebDialog.OnCompleteListener: " + e); 
					  e.printStackTrace(); 
				  }
			  } 
			  }; 
			  WebDialog dialog = (new WebDialog.Builder(m_activity, session, action, params)).setOnCompleteListener(listener).build();
			  	dialog.show(); } 	
			  catch (Throwable e) {
	                Log.e(LOG_TAG, "execute async: " + e);
			  }
			  }
			  });	

	}
	
	
	/**
	 * Publishes an Open Graph story in one batch. The first request POSTs an object of objectType
	 * built from the story's title, link, description and picture, and the second POSTs to
	 * actionType referencing that object. No result is reported, and if building the object JSON
	 * fails, the method returns silently.
	 */
	public void PublishOpenGraphStory(final Bundle story)
	{	    
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				RequestBatch requestBatch = new RequestBatch();

				JSONObject objectParams = new JSONObject();
				try{
					objectParams.put("title", story.getString("objectTitle"));
					objectParams.put("url", story.getString("objectLink"));
					objectParams.put("description", story.getString("objectDescription"));
					objectParams.put("image", story.getString("objectPicture"));		
				}
				catch (JSONException e) {
					return;
				}

				Bundle objectWrapper = new Bundle();
				objectWrapper.putString("object", objectParams.toString());
				Request.Callback objectCallback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					}       
				};
	            
				Request objectRequest = new Request(Session.getActiveSession(),
						"me/objects/" + story.getString("objectType"),
						objectWrapper, HttpMethod.POST, objectCallback);

				// The batch entry name lets the action request refer to this request's result
				// within the same batch.
				objectRequest.setBatchEntryName("objectCreate");
				requestBatch.add(objectRequest);

				// The action refers to the object created earlier in the same batch
				Bundle actionParams = new Bundle();
				// The property name comes from objectName; its value is a JSONPath into
				// objectCreate's response that the server resolves to the new object's id.
				actionParams.putString(story.getString("objectName"), "{result=objectCreate:$.id}");

				Request.Callback actionCallback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					}       
				};
	    		
				Request actionRequest = new Request(Session.getActiveSession(), story.getString("actionType"), 
						actionParams, HttpMethod.POST, actionCallback);
				requestBatch.add(actionRequest);
				// Both requests go out as one batch, which is what allows the action's reference
				// to objectCreate to resolve.
				requestBatch.executeAsync();



			}      
		});	
	}
}
