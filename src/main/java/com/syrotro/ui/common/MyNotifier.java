/*
 * Posts and cancels status-bar notifications through the system NotificationManager. Each
 * notification opens the given Intent as an activity when tapped, and the id passed to notify is
 * the id that cancel later removes.
 */
package com.syrotro.ui.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syrotro.R;

public class MyNotifier {
	private NotificationManager notify;
	private Context context;
	
	public MyNotifier(Context context) {
		this.context = context;
		this.notify = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(Intent intent, int requestCode, int iconRid, String title, String description, int id) {
		// Cancelling the same id first drops any earlier notification with that id before the new
		// one is posted.
		notify.cancel(id);
		
    	PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, 0);
    	// The title goes only into the ticker text; the content title is always the app name
    	// string and the description is the body.
    	Notification n = new Notification.Builder(context).setSmallIcon(iconRid).setTicker(title)
    			.setWhen(System.currentTimeMillis())
    			.setContentTitle(context.getString(R.string.no_i18n_app_name)).setContentText(description).setContentIntent(pIntent).build();
    	notify.notify(id, n);
	}

	public void cancel(int id) {
		notify.cancel(id);
	}
}
