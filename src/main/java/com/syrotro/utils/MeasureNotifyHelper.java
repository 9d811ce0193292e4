/*
 * Posts a notification when a measured value passes the target. Vibration, LED and sound are each
 * added only when enabled in settings, and the icon follows the current training type. The id is
 * always 3, so each call replaces the previous notification instead of adding another.
 */
package com.syrotro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.syrotro.data.TrainingType;
import com.syrotro.settings.GeneralSettings;

/**
 * Notificationの実行を行います。
 */
public class MeasureNotifyHelper {
    @SuppressWarnings("unused")
    private static final String TAG = MeasureNotifyHelper.class.getSimpleName();
    private final MeasureNotifyHelper self = this;

    public final static void notifyForOverTarget(Context context) {
        final GeneralSettings settings = GeneralSettings.getInstance(context);

        Notification notif = new Notification();
        // The system posts no notification without a small icon; this is the measuring one's.
        notif.icon = TrainingType.getNotifyTrainingTypeImageId(context, settings.getTrainingType());
        if (settings.getNotifyVibrate()) {
            // The pattern starts at once: vibrate 3 s, pause 1 s, then vibrate 3 s.
            long[] pattern = { 0, 3000, 1000, 3000 };
            notif.vibrate = pattern;
        }
        if (settings.getNotifyLed()) {
            // The LED shows green, 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS turns the light on,
            // and clearing DEFAULT_LIGHTS stops the system defaults from replacing this color and
            // timing.
            notif.ledARGB = Color.GREEN;
            notif.ledOnMS = 300;
            notif.ledOffMS = 1000;
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;
            notif.defaults &= ~Notification.DEFAULT_LIGHTS;
        }
        if (settings.getNotifySound()) {
            String strUri = settings.getNotifyRingtone();
            // The stored ringtone setting is used as a sound URI as it stands.
            Uri uri = Uri.parse(strUri);
            notif.sound = uri;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(3, notif);
    }
}
