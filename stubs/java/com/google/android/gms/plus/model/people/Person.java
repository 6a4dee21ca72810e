package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+ Person: the signed-in player's profile.
 */
public class Person {
	private final String mId;

	public Person(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
