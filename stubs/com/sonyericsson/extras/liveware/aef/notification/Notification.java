/* Stand-in for the Sony Smart Extension API (aef.notification.Notification): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

/**
 * The host's notification store.
 */
public class Notification {

	/**
	 * Notification events: one row per event an extension posts.
	 */
	public static class Event {
		public static final Uri URI = Uri.parse("content://com.sonyericsson.extras.liveware.aef.notification/event");
	}
}
