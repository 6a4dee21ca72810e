/*
 * Unlike the SDK, which sends each call over the network in the background, this stub builds the
 * answer in the calling thread from the fixed users and posted objects held here, and only the
 * callback waits for the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK 3 Request: a Graph API call, answered with no network from a few
 * users held here, in the Graph API's JSON shapes, on the main looper. GET answers "me" or a user
 * id, <user>/friends (PAGE_SIZE a page, "paging.next" leads on), <user>/invitable_friends and
 * <user>/likes[/<page id>]; POST to me/objects/<type> or me/<namespace>:<action> keeps the object
 * and a GET of the same path lists what was kept. Anything else, or a session that is not open,
 * answers the Graph API's error.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private static final int PAGE_SIZE = 2;
	private static final String ME = "100001";
	private static final String USERS = "{"
			+ "'100001': {'name': 'Anna Berg', 'friends': ['100002', '100003', '100004'],"
			+ " 'likes': [{'id': '500001', 'name': 'Match Fans'}],"
			+ " 'invitable': [{'id': 'AVinvite1', 'name': 'Eva Strom'}, {'id': 'AVinvite2', 'name': 'Felix Dahl'}]},"
			+ "'100002': {'name': 'Boris Lind'}, '100003': {'name': 'Clara Holm'}, '100004': {'name': 'David Sund'}}";
	private static final Pattern RESULT = Pattern.compile("\\{result=(\\w+):\\$\\.(\\w+)\\}");
	/**
	 * Posted objects live only in this static map, so every session in the process shares them and
	 * they are gone when the process ends, while the SDK's are kept by the server.
	 */
	private static final Map<String, JSONArray> posted = new HashMap<String, JSONArray>();
	private static int lastId = 900000;

	final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;
	private String batchEntryName;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setBatchEntryName(String batchEntryName) {
		this.batchEntryName = batchEntryName;
	}

	public void executeAsync() {
		deliver(execute(new HashMap<String, JSONObject>()));
	}

	void deliver(final Response response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	/** A "{result=NAME:$.FIELD}" parameter takes FIELD of the earlier answer named NAME in results. */
	Response execute(Map<String, JSONObject> results) {
		String[] parts = graphPath.replaceFirst("^/", "").split("\\?", 2);
		Bundle params = new Bundle(parameters);
		for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
			String[] keyValue = pair.split("=", 2);
			params.putString(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		for (String key : new ArrayList<String>(params.keySet())) {
			Matcher m = RESULT.matcher(String.valueOf(params.get(key)));
			if (m.matches() && results.containsKey(m.group(1))) {
				params.putString(key, results.get(m.group(1)).optString(m.group(2)));
			}
		}
		if (session == null || !session.isOpened()) {
			return new Response(this, null, new FacebookRequestError(400, 190, "OAuthException",
					"Error validating access token: the session is not open."));
		}
		JSONObject answer = null;
		try {
			answer = answer(parts[0], params);
		} catch (JSONException e) {
			answer = null;
		}
		if (answer == null) {
			return new Response(this, null, new FacebookRequestError(400, 100, "GraphMethodException",
					"Unsupported " + httpMethod.name().toLowerCase() + " request. Object with ID '" + parts[0]
					+ "' does not exist, cannot be loaded due to missing permissions, or does not support this operation"));
		}
		if (batchEntryName != null) {
			results.put(batchEntryName, answer);
		}
		return new Response(this, answer, null);
	}

	private JSONObject answer(String path, Bundle params) throws JSONException {
		if (httpMethod == HttpMethod.POST) {
			if (!path.matches("me/(objects/\\w+|\\w+:\\w+)")) {
				return null;
			}
			JSONObject object = new JSONObject().put("id", String.valueOf(++lastId));
			for (String key : params.keySet()) {
				object.put(key, params.get(key));
			}
			if (!posted.containsKey(path)) {
				posted.put(path, new JSONArray());
			}
			posted.get(path).put(object);
			return new JSONObject().put("id", object.getString("id"));
		}
		if (posted.containsKey(path)) {
			return new JSONObject().put("data", posted.get(path));
		}
		String[] segments = path.split("/");
		String id = segments[0].equals("me") ? ME : segments[0];
		JSONObject users = new JSONObject(USERS);
		JSONObject user = users.optJSONObject(id);
		if (user == null || segments.length > 3) {
			return null;
		}
		if (segments.length == 1) {
			return user(id, users);
		}
		JSONArray data = new JSONArray();
		JSONObject answer = new JSONObject().put("data", data);
		if (segments.length == 2 && segments[1].equals("friends")) {
			JSONArray friends = list(user, "friends");
			int offset = Integer.parseInt(params.getString("offset", "0"));
			for (int i = offset; i < Math.min(offset + PAGE_SIZE, friends.length()); i++) {
				data.put(user(friends.getString(i), users));
			}
			if (offset + PAGE_SIZE < friends.length()) {
				// The SDK's paging.next is a full URL; here it is a relative path whose offset
				// query execute reads back.
				answer.put("paging", new JSONObject().put("next", path + "?offset=" + (offset + PAGE_SIZE)));
			}
		} else if (segments.length == 2 && segments[1].equals("invitable_friends")) {
			JSONArray invitable = list(user, "invitable");
			for (int i = 0; i < invitable.length(); i++) {
				JSONObject friend = invitable.getJSONObject(i);
				data.put(friend.put("picture", picture(friend.getString("id"))));
			}
		} else if (segments[1].equals("likes")) {
			JSONArray likes = list(user, "likes");
			for (int i = 0; i < likes.length(); i++) {
				if (segments.length == 2 || likes.getJSONObject(i).getString("id").equals(segments[2])) {
					data.put(likes.getJSONObject(i));
				}
			}
		} else {
			return null;
		}
		return answer;
	}

	private static JSONArray list(JSONObject user, String key) {
		JSONArray list = user.optJSONArray(key);
		return list == null ? new JSONArray() : list;
	}

	private static JSONObject user(String id, JSONObject users) throws JSONException {
		return new JSONObject().put("id", id).put("name", users.getJSONObject(id).getString("name"))
				.put("picture", picture(id));
	}

	private static JSONObject picture(String id) throws JSONException {
		return new JSONObject().put("data", new JSONObject()
				.put("url", "http://localhost:18480/pictures/" + id + ".png").put("is_silhouette", false));
	}
}
