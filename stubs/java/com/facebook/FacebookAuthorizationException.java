package com.facebook;

/*
 * Stand-in for the Facebook SDK 3 FacebookAuthorizationException: an action needed an open session.
 */
public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
