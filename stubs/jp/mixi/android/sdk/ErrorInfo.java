/* Stand-in for the mixi Android SDK's ErrorInfo (not the real library): keeps a message. */
package jp.mixi.android.sdk;

/** Why a mixi call failed. */
public class ErrorInfo {
	private final String mMessage;

	public ErrorInfo(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
