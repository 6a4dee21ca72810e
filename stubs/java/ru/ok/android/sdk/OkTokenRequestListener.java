package ru.ok.android.sdk;

/*
 * Stand-in for the Odnoklassniki Android SDK OkTokenRequestListener: the result of a token request.
 */
public interface OkTokenRequestListener {
	void onSuccess(String token);

	void onError();

	void onCancel();
}
