package com.facebook.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK 3 GraphObject: a Graph API JSON object. The typed views
 * (GraphUser, GraphMultiResult) are subclasses built over the same JSON by cast.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public Map<String, Object> asMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	public <T extends GraphObject> T cast(Class<T> type) {
		try {
			return type.getConstructor(JSONObject.class).newInstance(json);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
