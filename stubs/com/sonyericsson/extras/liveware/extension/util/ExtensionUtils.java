/* Stand-in for the Sony Smart Extension utils (ExtensionUtils): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Helpers for extensions.
 */
public class ExtensionUtils {

	/**
	 * The android.resource URI of a resource of the extension, as the host loads it.
	 */
	public static String getUriString(Context context, int resourceId) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
	}
}
