/* Stand-in for the Facebook Android SDK's Facebook class (not the real library): sign-in always succeeds with a session made from the app id and the time; a feed dialog keeps each post in a list a run can read; requests answer with JSON of what they find. Listeners are answered later on the main thread. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A Facebook session of one app. */
public class Facebook {
	/** how long a new session lasts. */
	private static final long SESSION_LENGTH_MS = 60L * 24 * 60 * 60 * 1000;
	/** what every feed dialog posted, oldest first; each holds its parameters and "id". */
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

	/** Told how a dialog (sign-in or feed) ended. */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	/** @return when the session ends (ms since 1970); 0 for never. */
	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Signs in: the session is set at once, and the listener gets access_token and expires_in
	 * (seconds).
	 */
	public void authorize(Activity activity, final DialogListener listener) {
		long now = System.currentTimeMillis();
		setAccessToken(mAppId + "|" + Long.toHexString(now));
		setAccessExpires(now + SESSION_LENGTH_MS);
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** authorize starts no activity here, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Runs a dialog. "feed" keeps the parameters as a post and answers them with its "post_id";
	 * other actions answer onError.
	 */
	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		if (!"feed".equals(action)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new DialogError("no such dialog: " + action));
				}
			});
			return;
		}
		final Bundle values = new Bundle(parameters);
		synchronized (sPosts) {
			String postId = mAppId + "_" + (sPosts.size() + 1);
			Bundle post = new Bundle(parameters);
			post.putString("id", postId);
			sPosts.add(post);
			values.putString("post_id", postId);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Reads a graph path: a post id answers the post as JSON; any other path is taken as a user
	 * name and answers its id and profile link.
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		try {
			JSONObject json = new JSONObject();
			Bundle post = findPost(graphPath);
			if (post != null) {
				for (String key : post.keySet()) {
					json.put(key, String.valueOf(post.get(key)));
				}
			} else {
				json.put("id", graphPath);
				json.put("link", "https://www.facebook.com/" + graphPath);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** @return a copy of every post made through a feed dialog, oldest first. */
	public static List<Bundle> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<Bundle>(sPosts);
		}
	}

	private static Bundle findPost(String id) {
		synchronized (sPosts) {
			for (Bundle post : sPosts) {
				if (post.getString("id").equals(id)) {
					return post;
				}
			}
		}
		return null;
	}
}
