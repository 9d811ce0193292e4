package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.syrotro.diet.extras.liveware.plugins.DietExtensionService;
import com.syrotro.diet.extras.liveware.plugins.LivewarePreferenceActivity;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;

/**
 * The Sony SmartWatch control extension as the watch's host app runs it: the host's register
 * request reaches DietExtensionService through ExtensionReceiver and the extension registers; the
 * host opens the control on a 128x128 watch, and touches choose the type, start, pause, restart
 * and stop a training and switch the panel's value; the 1-minute target crossed puts a row in the
 * host's notification store; the host opens the extension's settings. Writes the watch display
 * after each step as target/smartwatch-N.png and prints the registration, the training state, the
 * vibrations and the notification row.
 * Run: mvn -B -ntp test -Dtest=SmartWatchExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.syrotro")
public class SmartWatchExample {

	static final String HOST_APP = "com.sonyericsson.extras.smartwatch";

	private final Application app = RuntimeEnvironment.getApplication();
	private int screen = 0;

	@Test
	public void smartWatch() throws Exception {
		PartHost host = new PartHost();
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		measure.setTargetDuration(0, 1);
		ControlExtension watch = host.smartWatch(HOST_APP, 128, 128);
		ContentValues registration = RegistrationAdapter.getExtensionRegistration(app.getPackageName());
		System.out.println("== registered: " + registration.getAsString("name") + ", key " + registration.getAsString("extension_key")
				+ ", settings " + registration.getAsString("configurationActivity") + ", notification source "
				+ NotificationUtil.getSourceId(app, DietExtensionService.EXTENSION_SPECIFIC_ID));

		watch.onStart();
		host.run();
		watch.onResume();
		show(watch, measure, "the control opens");
		touch(host, watch, measure, 20, 20, "the type icon");
		touch(host, watch, measure, 20, 20, "walk");
		touch(host, watch, measure, 60, 107, "the panel");
		touch(host, watch, measure, 107, 20, "the record button");
		host.pass(70000);
		show(watch, measure, "70 s later");
		for (ShadowContentResolver.InsertStatement row : shadowOf(app.getContentResolver()).getInsertStatements()) {
			System.out.println("  notification row in " + row.getUri() + ":\n    " + row.getContentValues().getAsString("display_name")
					+ " | " + row.getContentValues().getAsString("message").replace("\n", " / ") + " | source " + row.getContentValues().getAsLong("sourceId"));
		}
		touch(host, watch, measure, 107, 20, "the pause button");
		touch(host, watch, measure, 20, 20, "pause");
		touch(host, watch, measure, 107, 20, "the record button");
		touch(host, watch, measure, 107, 20, "the pause button");
		touch(host, watch, measure, 107, 20, "finish");
		watch.onPause();
		watch.onStop();
		watch.onDestroy();

		PreferenceActivity settings = Robolectric.buildActivity(LivewarePreferenceActivity.class).setup().get();
		PreferenceScreen prefs = settings.getPreferenceScreen();
		System.out.print("== the host opens the settings:");
		for (int i = 0; i < prefs.getPreferenceCount(); i++) {
			System.out.print(" [" + prefs.getPreference(i).getTitle() + "]");
		}
		System.out.println();
	}

	private void touch(PartHost host, ControlExtension watch, IMeasureService measure, int x, int y, String what) throws Exception {
		host.touch(watch, x, y);
		show(watch, measure, "touch on " + what);
	}

	private void show(ControlExtension watch, IMeasureService measure, String when) throws Exception {
		System.out.println("== " + when + ": training status " + measure.getStatus() + ", vibrations " + watch.getVibrations().size());
		PartHost.png(watch.getScreen(), "smartwatch-" + (++screen));
	}
}
