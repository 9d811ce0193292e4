package com.syrotro.kushikatsu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.syrotro.common.utils.GooglePlayHelper;

/**
 * Hands an intent to the KuShiKaTsu app, which pushes it to another phone that is touched to this
 * one; that phone then starts the intent. Written from this app's calls (ui/train/TrainActivity);
 * the action and extra names are those that KuShiKaTsu reads.
 */
public class KushikatsuHelper {

	/** Package of the KuShiKaTsu app. */
	public static final String PACKAGE_NAME = "jp.andeb.kushikatsu";
	/** Action of the KuShiKaTsu activity that sends an intent. */
	public static final String ACTION_SEND_INTENT = PACKAGE_NAME + ".FELICA_INTENT";
	/** Extra: the intent the other phone starts. */
	public static final String EXTRA_INTENT = "EXTRA_INTENT";
	/** Extra: seconds to wait for the other phone. */
	public static final String EXTRA_SEND_TIMEOUT = "EXTRA_SEND_TIMEOUT";
	/** Extra: name of the sound played when the intent was sent. */
	public static final String EXTRA_SOUND_ON_SENT = "EXTRA_SOUND_ON_SENT";

	/**
	 * Wraps the intent for the other phone in the intent that starts KuShiKaTsu's send screen.
	 */
	public static Intent buildIntentForSendIntent(Intent intent) {
		Intent sendIntent = new Intent(ACTION_SEND_INTENT);
		sendIntent.setPackage(PACKAGE_NAME);
		sendIntent.putExtra(EXTRA_INTENT, intent);
		return sendIntent;
	}

	/**
	 * Seconds KuShiKaTsu waits for the other phone before it gives up.
	 */
	public static void setSendTimeout(Intent sendIntent, int seconds) {
		sendIntent.putExtra(EXTRA_SEND_TIMEOUT, seconds);
	}

	/**
	 * Sound KuShiKaTsu plays once the intent was sent.
	 */
	public static void setSoundOnSent(Intent sendIntent, String sound) {
		sendIntent.putExtra(EXTRA_SOUND_ON_SENT, sound);
	}

	/**
	 * Starts KuShiKaTsu's send screen for a result. When KuShiKaTsu is not installed, or older than
	 * minVersionCode, its page in the store opens instead, so that it can be installed.
	 */
	public static void startKushikatsuForResult(Activity activity, Intent sendIntent,
			int requestCode, int minVersionCode) {
		if (isInstalled(activity, minVersionCode)) {
			activity.startActivityForResult(sendIntent, requestCode);
		} else {
			GooglePlayHelper.startGooglePlay(activity, PACKAGE_NAME);
		}
	}

	/**
	 * Text for a result code other than success.
	 */
	public static String createErrorMessage(Context context, int resultCode) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return "Sending to the other phone was cancelled.";
		}
		return "Could not send to the other phone (result code " + resultCode + ").";
	}

	private static boolean isInstalled(Context context, int minVersionCode) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return pi.versionCode >= minVersionCode;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
