package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.getpebble.android.kit.util.PebbleDictionary;
import com.sonyericsson.extras.liveview.ILiveViewHost;
import com.sonyericsson.extras.liveview.LiveViewHostService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.syrotro.DietApp;
import com.syrotro.R;
import com.syrotro.appwidget.ControlAppWidgetProvider;
import com.syrotro.diet.extras.liveware.plugins.DietExtensionService;

/**
 * The platform's and the hosts' part that Robolectric leaves to a run of a training or a hosted
 * part (widget, Pebble, LiveView, SmartWatch): started services are created and get their
 * commands, stopped ones are destroyed, alarms fire when their time comes; the launcher places the
 * widget, and a widget update by provider reaches the provider's widgets; the Pebble app answers
 * whether a watch is connected and hands on the watch's messages; the LiveView host is there to
 * bind and sends its commands; the SmartWatch host registers the extension and passes on touches.
 * The shadows below serve what Android serves an app that targets 18.
 */
public class PartHost {

	/** The UUID of the app's watch app on the Pebble. */
	private static final UUID PEBBLE_WATCH_APP = UUID.fromString("0D63E9A4-7D00-4989-B15C-77A0188AC859");

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<ComponentName, Service> services = new LinkedHashMap<ComponentName, Service>();
	private int startId = 0;
	private int transaction = 0;

	/** The running service of that class, created (and its binder handed to bindService) if need be. */
	public <T extends Service> T service(Class<T> serviceClass) {
		ComponentName name = new ComponentName(app, serviceClass);
		if (!services.containsKey(name)) {
			services.put(name, Host.bind(serviceClass));
		}
		return serviceClass.cast(services.get(name));
	}

	/**
	 * Lets the main looper run and delivers started and stopped services (and those that stopped
	 * themselves) until all is done.
	 */
	public void run() throws Exception {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// Robolectric lists bindService calls here too; those of other apps are left out.
				ComponentName name = resolve(intent);
				if (name != null) {
					busy = true;
					service(Class.forName(name.getClassName()).asSubclass(Service.class)).onStartCommand(intent, 0, ++startId);
				}
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				Service service = services.remove(resolve(intent));
				if (service != null) {
					busy = true;
					service.onDestroy();
				}
			}
			for (Service service : new ArrayList<Service>(services.values())) {
				if (shadowOf(service).isStoppedBySelf()) {
					busy = true;
					services.values().remove(service);
					service.onDestroy();
				}
			}
		}
	}

	/**
	 * Time passes second by second: the clock moves on, due alarms fire and what they start runs.
	 * The app reads System.currentTimeMillis, which follows Robolectric's clock only in classes it
	 * instruments: runs that let time pass name instrumentedPackages = "com.syrotro".
	 */
	public void pass(long ms) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (long t = 0; t < ms; t += 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, ms - t)));
			ShadowAlarmManager.ScheduledAlarm alarm;
			while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime()) {
				alarms.fireAlarm(alarm);
			}
			run();
		}
	}

	/** The app's service that the intent names or that the manifest gives for it, or null. */
	private ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(app, info.serviceInfo.name);
	}

	/** Writes a bitmap as PNG under target/ and says so. */
	public static void png(Bitmap bitmap, String name) throws Exception {
		String path = "target/" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/**
	 * The home screen's widget service: an update by provider (what ControlAppWidgetService
	 * sends) goes to every widget of that provider, as the platform's AppWidgetService does.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetService extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Android before 5.0 takes a service intent without a component when the manifest resolves
	 * it (the widget's buttons, the LiveView plugin start) and only warns; the app targets 18.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ImplicitServices extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/** The Pebble app's state provider, with a watch connected. */
	public static class PebbleState extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "connected" });
			c.addRow(new Object[] { 1 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The app's process starts while the Pebble app has a watch connected. */
	public static class PebbleConnectedApp extends DietApp {
		@Override
		public void onCreate() {
			Robolectric.setupContentProvider(PebbleState.class, "com.getpebble.android.provider");
			super.onCreate();
		}
	}

	/** The Pebble app hands on a message of the watch app: the command in key 1. */
	public void pebble(int cmd) throws Exception {
		PebbleDictionary data = new PebbleDictionary();
		data.addUint8(1, (byte) cmd);
		app.sendBroadcast(new Intent("com.getpebble.action.app.RECEIVE").putExtra("uuid", PEBBLE_WATCH_APP)
				.putExtra("transaction_id", ++transaction).putExtra("msg_data", data.toJsonString()));
		run();
	}

	/** The launcher places the app's widget; returns its view. */
	public View widget() throws Exception {
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		int id = launcher.createWidget(ControlAppWidgetProvider.class, R.layout.appwidget_control_provider);
		run();
		return launcher.getViewFor(id);
	}

	/** The LiveView host's launch command (start, or preferences of the named plugin). */
	public void liveView(String cmd, String pluginName) throws Exception {
		app.sendBroadcast(new Intent("com.sonyericsson.extras.liveview.LAUNCH_PLUGIN").putExtra("CMD", cmd).putExtra("pluginName", pluginName));
		run();
	}

	/**
	 * A SmartWatch host app with one display of that size asks the extensions to register; returns
	 * the app's control for it.
	 */
	public ControlExtension smartWatch(String hostApp, int width, int height) throws Exception {
		RegistrationAdapter.addHostApplication(new HostApplicationInfo(hostApp,
				Collections.singletonList(new DeviceInfo(Collections.singletonList(new DisplayInfo(width, height))))));
		app.sendBroadcast(new Intent("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST"));
		run();
		return service(DietExtensionService.class).createControlExtension(hostApp);
	}

	/** A touch on the SmartWatch's screen: down, then up. */
	public void touch(ControlExtension watch, int x, int y) throws Exception {
		watch.onTouch(new ControlTouchEvent(0, x, y));
		watch.onTouch(new ControlTouchEvent(2, x, y));
		run();
	}

	/** The LiveView host program, there for plugins to bind; returns its binder. */
	public LiveViewHostService.HostBinder liveViewHost() {
		LiveViewHostService.HostBinder binder = (LiveViewHostService.HostBinder) Robolectric.buildService(LiveViewHostService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ILiveViewHost.BIND_ACTION),
				new ComponentName("com.sonyericsson.extras.liveview", LiveViewHostService.class.getName()), binder);
		return binder;
	}
}
