package com.facebook;

/*
 * Stand-in for the Facebook SDK 3 FacebookException: the base of the SDK's errors.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
