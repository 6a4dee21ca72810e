package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the Google+ API (Plus): the signed-in account's profile, while the client is
 * connected.
 */
public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
	public static final People PeopleApi = new People();

	private static final Person CURRENT_PERSON = new Person("plus_100001");

	private Plus() {
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? CURRENT_PERSON : null;
		}
	}
}
