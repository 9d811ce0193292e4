/*
 * Base Facebook dialog listener: both error callbacks log the exception under the "SmartTraining"
 * tag, cancel does nothing, and subclasses still supply onComplete.
 */
package com.syrotro.export;

import com.syrotro.common.utils.Log;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Base DialogListener that logs errors and ignores cancel.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	@Override
	public void onFacebookError(FacebookError e) {
		Log.e("SmartTraining", "", e);
	}

	@Override
	public void onError(DialogError e) {
		Log.e("SmartTraining", "", e);
	}

	@Override
	public void onCancel() {
	}
}
