package com.syrotro.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Reads values the manifest sets for this application.
 */
public class ManifestUtils {

	/**
	 * True when the manifest marks the application android:debuggable.
	 */
	public static boolean isDebugAble(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
