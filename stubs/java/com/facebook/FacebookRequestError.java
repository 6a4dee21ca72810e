package com.facebook;

/*
 * Stand-in for the Facebook SDK 3 FacebookRequestError: the Graph API error a request answered.
 * toString gives the SDK's text form, which the project parses.
 */
public class FacebookRequestError {
	private final int httpStatus;
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int httpStatus, int errorCode, String errorType, String errorMessage) {
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + httpStatus + ", errorCode: " + errorCode + ", errorType: " + errorType
				+ ", errorMessage: " + errorMessage + "}";
	}
}
