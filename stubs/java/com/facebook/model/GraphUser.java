package com.facebook.model;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK 3 GraphUser: a Graph user object.
 */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id");
	}

	public String getName() {
		return getInnerJSONObject().optString("name");
	}
}
