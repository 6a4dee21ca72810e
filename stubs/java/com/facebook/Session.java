/*
 * Unlike the SDK, whose opening goes through a login screen or the Facebook app and finishes
 * asynchronously, this stub opens at once with every asked permission granted and never reaches
 * CLOSED_LOGIN_FAILED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the Facebook SDK 3 Session (no network). Sign-in succeeds at once: an open with the
 * login UI allowed grants the asked permissions and caches them as the token in the app's
 * preferences; a silent open succeeds only with a cached token and gives null without one. New
 * permissions are asked for through an activity started for result (action AUTHORIZE_ACTION);
 * onActivityResult grants them on RESULT_OK and records them as declined otherwise. State changes
 * reach the callbacks on the main looper.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;
		int requestCode = 0xface;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}

		/** A negative code keeps the default one. */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			if (requestCode >= 0) {
				this.requestCode = requestCode;
			}
			return this;
		}
	}

	/**
	 * The SDK shows its own login screen for new permissions; here some activity must handle this
	 * action, or startActivityForResult throws ActivityNotFoundException.
	 */
	private static final String AUTHORIZE_ACTION = "com.facebook.standin.AUTHORIZE";
	private static final String TOKEN = "token";
	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private final List<String> declined = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private NewPermissionsRequest pending;

	public Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Session session = new Session(activity);
		String token = session.prefs().getString(TOKEN, null);
		if (token == null && !allowLoginUI) {
			return null;
		}
		setActiveSession(session);
		session.addCallback(callback);
		if (token != null) {
			session.grant(Arrays.asList(token.split(",")));
		}
		session.grant(permissions);
		session.setState(SessionState.OPENED);
		return session;
	}

	/** Restores what saveSession kept; tokenCachingStrategy is not used. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		String token = bundle.getString(Session.class.getName());
		if (token == null) {
			return null;
		}
		Session session = new Session(context);
		session.addCallback(callback);
		session.grant(Arrays.asList(token.split(",")));
		session.state = SessionState.OPENED;
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session.isOpened()) {
			bundle.putString(Session.class.getName(), TextUtils.join(",", session.permissions));
		}
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public List<String> getDeclinedPermissions() {
		return new ArrayList<String>(declined);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		ask(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		ask(request);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (pending == null || pending.requestCode != requestCode) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			grant(pending.permissions);
		} else {
			declined.addAll(pending.permissions);
		}
		pending = null;
		setState(SessionState.OPENED_TOKEN_UPDATED);
		return true;
	}

	public void closeAndClearTokenInformation() {
		prefs().edit().clear().apply();
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	private void ask(NewPermissionsRequest request) {
		pending = request;
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(intent, request.requestCode);
	}

	private void grant(List<String> granted) {
		for (String permission : granted) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	private void setState(final SessionState newState) {
		state = newState;
		if (newState.isOpened()) {
			prefs().edit().putString(TOKEN, TextUtils.join(",", permissions)).apply();
		}
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
	}
}
