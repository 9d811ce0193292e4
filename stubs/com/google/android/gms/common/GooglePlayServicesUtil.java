/* Stand-in for Google Play services' GooglePlayServicesUtil (not the real library): the stand-in map is always there, so the check answers SUCCESS. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Checks whether the map services can be used. */
public class GooglePlayServicesUtil {

	/**
	 * The map of stubs/ needs nothing installed.
	 * @param context Context
	 * @return always ConnectionResult.SUCCESS
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog naming the error code.
	 * @param errorCode code from isGooglePlayServicesAvailable
	 * @param activity owner of the dialog
	 * @param requestCode not used: the dialog starts nothing
	 * @return the dialog, not yet shown
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services error " + errorCode)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
