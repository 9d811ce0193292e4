/*
 * Starts the watch bridge service when the Pebble app broadcasts that a watch connected, and stops
 * it when the watch disconnects. Any other action is ignored.
 */
package com.syrotro.pebble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PebbleConnectionReceiver extends BroadcastReceiver {
	@SuppressWarnings("unused")
    private static final String TAG = PebbleConnectionReceiver.class.getSimpleName();
	private final PebbleConnectionReceiver self = this;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.getpebble.action.PEBBLE_CONNECTED")) {
			// Calling startService while the service is already running only delivers another
			// start command, so repeated connect broadcasts do not create a second instance.
			Intent service = new Intent(context, WatchAppService.class);
			context.startService(service);
		} else if (action.equals("com.getpebble.action.PEBBLE_DISCONNECTED")) {
			Intent service = new Intent(context, WatchAppService.class);
			context.stopService(service);
		}
	}

}
