/* Stand-in for the Sony Smart Extension utils (ExtensionService): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The service of an extension. It registers the extension with the host when created; the host
 * asks it for a control of an accessory through {@link #createControlExtension(String)}.
 */
public abstract class ExtensionService extends Service {

	public ExtensionService(String extensionKey) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RegistrationAdapter.register(this, getRegistrationInformation());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops the service unless it keeps running while a host is there.
	 */
	protected void stopSelfCheck() {
		if (!keepRunningWhenConnected() || !RegistrationAdapter.hasHostApplication()) {
			stopSelf();
		}
	}

	protected abstract RegistrationInformation getRegistrationInformation();

	protected abstract boolean keepRunningWhenConnected();

	public abstract ControlExtension createControlExtension(String hostAppPackageName);
}
