/* Stand-in for the mixi Android SDK's MixiContainer (not the real library): init and sign-in always succeed (token made from the client id and the time); a POST to /voice/statuses/update keeps its parameters in a list a run can read and answers them as JSON under "response"; other calls answer onError. Listeners are answered later on the main thread. */
package jp.mixi.android.sdk;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** A connection to mixi for one client id. */
public class MixiContainer {
	/** the only endpoint the stand-in serves. */
	private static final String VOICE_UPDATE = "/voice/statuses/update";
	/** every voice posted, oldest first; each holds the posted parameters and "id". */
	private static final List<Map<String, String>> sVoices = new ArrayList<Map<String, String>>();

	private final Config mConfig;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken;

	MixiContainer(Config config) {
		mConfig = config;
	}

	/** @return true: the stand-in needs no mixi app. */
	public boolean init(ContextWrapper context) {
		return true;
	}

	/** Nothing is held open, so nothing to release. */
	public void close(ContextWrapper context) {
	}

	public boolean isAuthorized() {
		return mAccessToken != null;
	}

	/** Signs in at once; the listener gets the access_token. */
	public void authorize(Activity activity, String[] permissions, int requestCode, CallbackListener listener) {
		mAccessToken = mConfig.clientId + "." + Long.toHexString(System.currentTimeMillis());
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		answer(listener, values, null);
	}

	/** authorize starts no activity here, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void send(String endpoint, HttpMethod method, Map<String, String> params, CallbackListener listener) {
		if (!isAuthorized() || method != HttpMethod.POST || !VOICE_UPDATE.equals(endpoint)) {
			answer(listener, null, new ErrorInfo());
		} else {
			Map<String, String> voice = new HashMap<String, String>(params);
			synchronized (sVoices) {
				voice.put("id", String.valueOf(sVoices.size() + 1));
				sVoices.add(voice);
			}
			Bundle values = new Bundle();
			values.putString("response", new JSONObject(voice).toString());
			answer(listener, values, null);
		}
	}

	/** @return a copy of every voice posted, oldest first. */
	public static List<Map<String, String>> getVoices() {
		synchronized (sVoices) {
			return new ArrayList<Map<String, String>>(sVoices);
		}
	}

	private void answer(final CallbackListener listener, final Bundle values, final ErrorInfo error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onComplete(values);
				}
			}
		});
	}
}
