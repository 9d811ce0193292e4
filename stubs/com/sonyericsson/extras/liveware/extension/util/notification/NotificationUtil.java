/* Stand-in for the Sony Smart Extension utils (NotificationUtil): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;

import java.util.List;

/**
 * Notification helpers.
 */
public class NotificationUtil {

	/**
	 * The id of the source this extension registered under extensionSpecificId, or -1.
	 */
	public static long getSourceId(Context context, String extensionSpecificId) {
		List<ContentValues> sources = RegistrationAdapter.getSourceRegistrations();
		for (int i = 0; i < sources.size(); i++) {
			ContentValues source = sources.get(i);
			if (source != null
					&& context.getPackageName().equals(source.getAsString("packageName"))
					&& extensionSpecificId.equals(source.getAsString("extension_specific_id"))) {
				return i + 1;
			}
		}
		return -1;
	}
}
