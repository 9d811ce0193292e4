/* Stand-in for the Facebook Android SDK's FacebookError (not the real library): keeps its message. */
package com.facebook.android;

/** An error answered by the Facebook service. */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
