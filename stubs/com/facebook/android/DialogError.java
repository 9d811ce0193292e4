/* Stand-in for the Facebook Android SDK's DialogError (not the real library): keeps its message. */
package com.facebook.android;

/** An error of a Facebook dialog. */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
