/* Stand-in for the mixi Android SDK's CallbackListener (not the real library): how a sign-in or API call ended. */
package jp.mixi.android.sdk;

import android.os.Bundle;

/** Told how a sign-in or API call ended. */
public interface CallbackListener {
	void onComplete(Bundle values);
	void onCancel();
	void onFatal(ErrorInfo e);
	void onError(ErrorInfo e);
}
