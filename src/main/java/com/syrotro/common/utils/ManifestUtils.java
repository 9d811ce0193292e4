package com.syrotro.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Reads values the manifest sets for this application.
 */
public class ManifestUtils {

	/**
	 * True when the manifest marks the application android:debuggable.
	 */
	public static boolean isDebugAble(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
