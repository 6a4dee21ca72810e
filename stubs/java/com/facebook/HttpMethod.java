package com.facebook;

/*
 * Stand-in for the Facebook SDK 3 HttpMethod of a Graph request.
 */
public enum HttpMethod {
	GET, POST
}
