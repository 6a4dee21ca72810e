/*
 * Imitates the Odnoklassniki SDK with no network: createInstance ignores the app id, secret and
 * key, requestAuthorization ignores its scopes and grants tokens at once with no login screen, and
 * onCancel is never called.
 */
package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the Odnoklassniki Android SDK (no network). Sign-in succeeds at once. An access
 * token lasts ACCESS_LIFE; refreshToken renews it while the refresh token (REFRESH_LIFE, kept in
 * the app's preferences) holds, and otherwise clears the tokens and answers onError. Token results
 * reach the listener on the main looper. request answers the REST methods the game uses from a few
 * users held here, in the API's JSON shapes; an expired access token answers error 102 and an
 * unknown method error 3, in the API's error shape {"error_code", "error_msg"}.
 */
public class Odnoklassniki {
	private static final long ACCESS_LIFE = 30 * 60 * 1000L;
	private static final long REFRESH_LIFE = 30 * 24 * 60 * 60 * 1000L;
	private static final String ME = "570000000001";
	private static final String USERS = "{"
			+ "'570000000001': {'name': 'Olga Petrova', 'gender': 'female', 'birthday': '1990-04-12',"
			+ " 'friends': ['570000000002', '570000000003', '570000000004'], 'groups': {'530000000001': 'ACTIVE'}},"
			+ "'570000000002': {'name': 'Ivan Sokolov', 'gender': 'male', 'android': true},"
			+ "'570000000003': {'name': 'Nina Orlova', 'gender': 'female', 'groups': {'530000000001': 'BLOCKED'}},"
			+ "'570000000004': {'name': 'Pavel Morozov', 'gender': 'male', 'android': true}}";

	private final Context context;
	private OkTokenRequestListener listener;
	private String accessToken;
	private long accessExpiry;

	private Odnoklassniki(Context context) {
		this.context = context;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		return new Odnoklassniki(context);
	}

	public void setTokenRequestListener(OkTokenRequestListener listener) {
		this.listener = listener;
	}

	public void removeTokenRequestListener() {
		listener = null;
	}

	public boolean hasAccessToken() {
		return accessToken != null || prefs().contains("refresh_token");
	}

	public void requestAuthorization(Context context, boolean oauthOnly, String... scopes) {
		prefs().edit().putString("refresh_token", UUID.randomUUID().toString())
				.putLong("refresh_expiry", SystemClock.elapsedRealtime() + REFRESH_LIFE).apply();
		answer(newAccessToken());
	}

	public void refreshToken(Context context) {
		if (SystemClock.elapsedRealtime() < prefs().getLong("refresh_expiry", 0)) {
			answer(newAccessToken());
		} else {
			clearTokens(context);
			answer(null);
		}
	}

	public void clearTokens(Context context) {
		prefs().edit().clear().apply();
		accessToken = null;
	}

	/**
	 * Answers from the users held in this class instead of the server; httpMethod is ignored, and
	 * of params only uids and group_id are read.
	 */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		try {
			if (accessToken == null || SystemClock.elapsedRealtime() >= accessExpiry) {
				return error(102, "PARAM_SESSION_EXPIRED : Session expired");
			}
			JSONObject users = new JSONObject(USERS);
			JSONArray friends = users.getJSONObject(ME).getJSONArray("friends");
			JSONArray answer = new JSONArray();
			if (method.equals("users.getCurrentUser")) {
				return user(ME, users).toString();
			} else if (method.equals("users.getInfo")) {
				for (String uid : params.get("uids").split(",")) {
					if (users.has(uid)) {
						answer.put(user(uid, users));
					}
				}
			} else if (method.equals("friends.get") || method.equals("friends.getByDevices")) {
				for (int i = 0; i < friends.length(); i++) {
					if (method.equals("friends.get") || users.getJSONObject(friends.getString(i)).has("android")) {
						answer.put(friends.getString(i));
					}
				}
			} else if (method.equals("friends.appInvite")) {
				int count = 0;
				for (String uid : params.get("uids").split(",")) {
					count += friends.toString().contains("\"" + uid + "\"") ? 1 : 0;
				}
				return new JSONObject().put("count", count).toString();
			} else if (method.equals("group.getUserGroupsByIds")) {
				for (String uid : params.get("uids").split(",")) {
					JSONObject groups = users.has(uid) ? users.getJSONObject(uid).optJSONObject("groups") : null;
					if (groups != null && groups.has(params.get("group_id"))) {
						answer.put(new JSONObject().put("uid", uid).put("group_id", params.get("group_id"))
								.put("status", groups.getString(params.get("group_id"))));
					}
				}
			} else {
				return error(3, "METHOD : Method " + method + " does not exist");
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private String newAccessToken() {
		accessToken = UUID.randomUUID().toString();
		accessExpiry = SystemClock.elapsedRealtime() + ACCESS_LIFE;
		return accessToken;
	}

	/** Tells the listener set when the answer arrives: the token, or an error for null. */
	private void answer(final String token) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && token != null) {
					listener.onSuccess(token);
				} else if (listener != null) {
					listener.onError();
				}
			}
		});
	}

	private static String error(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", message).toString();
	}

	private static JSONObject user(String uid, JSONObject users) throws JSONException {
		JSONObject user = users.getJSONObject(uid);
		return new JSONObject().put("uid", uid).put("name", user.getString("name"))
				.put("gender", user.getString("gender")).put("birthday", user.optString("birthday"))
				.put("location", new JSONObject().put("city", "Tver").put("country", "RUSSIAN_FEDERATION"))
				.put("pic128x128", "http://localhost:18480/pictures/" + uid + ".png");
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("ru.ok.android.sdk.standin", Context.MODE_PRIVATE);
	}
}
