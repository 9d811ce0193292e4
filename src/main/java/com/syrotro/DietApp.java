/*
 * At process start, launches WatchAppService only when PebbleKit reports a connected watch; a
 * watch connected afterwards does not trigger it here.
 */
package com.syrotro;

import android.app.Application;
import android.content.Intent;

import com.syrotro.pebble.WatchAppService;
import com.getpebble.android.kit.PebbleKit;

public class DietApp extends Application {
	private final static String TAG = DietApp.class.getSimpleName();

    private final DietApp self = this;

	/** アプリケーションが起動時に呼ばれる */
	@Override
	public void onCreate() {
		super.onCreate();

		// Pebbleに接続されていた場合
		if (PebbleKit.isWatchConnected(self)) {
			Intent service = new Intent(self, WatchAppService.class);
			self.startService(service);
		}
	}
}
