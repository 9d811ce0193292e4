/*
 * Gives Facebook request listeners one shared handling of each error callback: it logs the
 * exception with its message and ignores the state argument. Subclasses still supply the remaining
 * RequestListener methods for successful responses.
 */
package com.syrotro.ui.history;

import com.syrotro.common.utils.Log;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("SmartTraining", e.getMessage(), e);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e,
			final Object state) {
		Log.e("SmartTraining", e.getMessage(), e);        
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		Log.e("SmartTraining", e.getMessage(), e);        
	}

	@Override
	public void onMalformedURLException(MalformedURLException e,
			final Object state) {
		Log.e("SmartTraining", e.getMessage(), e);        
	}

}
