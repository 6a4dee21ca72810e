package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK 3 Response: the answer of a Request, a Graph object or an error.
 */
public class Response {
	public enum PagingDirection {
		NEXT
	}

	private final Request request;
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(Request request, JSONObject answer, FacebookRequestError error) {
		this.request = request;
		this.graphObject = answer == null ? null : new GraphObject(answer);
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
		return graphObject == null ? null : graphObject.cast(type);
	}

	/** The page the answer's "paging" names in that direction, or null. */
	public Request getRequestForPagedResults(PagingDirection direction) {
		JSONObject paging = graphObject == null ? null : graphObject.getInnerJSONObject().optJSONObject("paging");
		String path = paging == null ? "" : paging.optString(direction.name().toLowerCase());
		return path.isEmpty() ? null : new Request(request.session, path, null, HttpMethod.GET, null);
	}
}
