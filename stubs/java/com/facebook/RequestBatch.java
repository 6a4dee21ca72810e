package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK 3 RequestBatch: runs its requests in order, so a later one can
 * name an earlier one's answer ("{result=NAME:$.FIELD}"), then answers each on the main looper.
 */
public class RequestBatch {
	private final List<Request> requests = new ArrayList<Request>();

	public void add(Request request) {
		requests.add(request);
	}

	public void executeAsync() {
		Map<String, JSONObject> results = new HashMap<String, JSONObject>();
		for (Request request : requests) {
			request.deliver(request.execute(results));
		}
	}
}
