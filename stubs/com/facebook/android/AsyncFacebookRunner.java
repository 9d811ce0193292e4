/* Stand-in for the Facebook Android SDK's AsyncFacebookRunner (not the real library): runs Facebook.request later on the main thread and answers the listener with its result. */
package com.facebook.android;

import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** Runs Facebook requests without blocking the caller. */
public class AsyncFacebookRunner {

	/** Told how a request ended; state is what the caller passed (null here). */
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(mFacebook.request(graphPath), null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		});
	}
}
