/*
 * Shows a confirmation dialog asking the user to install a speech engine; confirming opens the
 * Google Play page for a fixed package id, and declining does nothing.
 */
package com.syrotro.tts;

import android.content.Context;

import com.syrotro.R;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.GooglePlayHelper;

/**
 * N2TTS utilities
 */
public class N2TtsUtil {
	private static final String TAG = N2TtsUtil.class.getSimpleName();
	private final N2TtsUtil self = this;
	
	
	public static void getErrorDialog(final Context context) {
		
		// Nothing is returned or kept, so constructing the dialog is the method's whole effect.
		new MessageDialog(context, 1,
				1, 
				R.string.message_title_install_n2, R.string.message_confirm_install_n2) {

			@Override
			public void onPositiveButton() {
				GooglePlayHelper.startGooglePlay(context, "jp.kddilabs.n2tts");
			}
			
			@Override
			public void onNegativeButton() {
				// Do nothing
			}
		};
	}
}
