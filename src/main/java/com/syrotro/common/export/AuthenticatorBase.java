/*
 * Abstract base for fetching auth tokens asynchronously. Subclasses implement getAuthToken and
 * report the outcome through the GotTokenListener set beforehand: onGotToken with the token, or
 * onOperationCanceled with the requested token type.
 */
package com.syrotro.common.export;

import android.content.Context;

public abstract class AuthenticatorBase {

	protected Context context = null;

	public static final String SERVICE_GOOGLE_DOCS = "writely";
	public static final String SERVICE_GOOGLE_CALENDAR = "cl";
	public static final String SERVICE_GOOGLE_FUSIONTABLES = "fusiontables";


	protected GotTokenListener listener;

	public AuthenticatorBase(Context context) {
		this.context = context;
	}

	public void setOnGotTokenListener(GotTokenListener listener) {
		this.listener = listener;
	}

	public abstract void getAuthToken(String accountName, String passwd, String authTokenType);

	/**
	 * Interface for getting the auth-token
	 */
	public interface GotTokenListener {
		public void onGotToken(String authToken);
		public void onOperationCanceled(String authTokenType);
	}

}
