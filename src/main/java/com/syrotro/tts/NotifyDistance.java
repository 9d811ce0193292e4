/*
 * Announces a distance milestone: notify has Speaker speak the distance and times, then, only when
 * the vibration setting is on, posts a bare notification whose only payload is a vibration
 * pattern. Speech waits for a new engine to initialize, so the vibration can come first.
 */
package com.syrotro.tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

/**
 * Distance notification
 */
public class NotifyDistance {
        
    /**
     * notification procedure
     */
    public static void notify(Context context,TrainingData trainingData,long lLapTime) {
        
        //Sound Processing
    	Speaker.speakForDistance(context, trainingData, lLapTime);
    	
    	//Vibration
    	vibrate(context);
    }

	/**
	 * Vibration processing
	 * 
	 * @param context
	 */
	private static void vibrate(Context context) {
		
		//Processed when Vibration Setting is set to ON.
		GeneralSettings settings = GeneralSettings.getInstance(context);
    	boolean useVibrate = settings.getNotifyDistanceVibrate();
    	if(useVibrate){
	        Notification notif = new Notification();
	        // Starts at once, buzzes 300 ms, pauses 300 ms and buzzes 300 ms again.
	        long[] pattern = {
	                0, 300, 300, 300
	        };
	        notif.vibrate = pattern;
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Posting with the same id replaces any earlier notification that has that id.
	        notificationManager.notify(5, notif);
    	}
	}
}
