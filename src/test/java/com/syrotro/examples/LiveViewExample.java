package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;
import com.sonyericsson.extras.liveview.LiveViewHostService;
import com.syrotro.R;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/**
 * The Sony LiveView plugin as the LiveView host runs it: the host's launch broadcast with the start
 * command starts SmartTrainingPluginService, which installs itself on the host; the user opens
 * the plugin on the watch, and the watch's buttons cycle the type, start, pause, restart and stop
 * a training; the 1-minute target crossed lights the LED and vibrates; the host's preferences
 * command opens the plugin's settings. Writes each 128x128 screen sent to the watch as
 * target/liveview-N.png and prints the training state, the LED and vibration requests.
 * Run: mvn -B -ntp test -Dtest=LiveViewExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.syrotro")
public class LiveViewExample {

	private final Application app = RuntimeEnvironment.getApplication();
	private int screen = 0;

	@Test
	public void liveView() throws Exception {
		PartHost host = new PartHost();
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		measure.setTargetDuration(0, 1);
		LiveViewHostService.HostBinder liveView = host.liveViewHost();
		String name = app.getString(R.string.no_i18n_pluginname);

		host.liveView("start", null);
		int pluginId = liveView.getPluginId(name);
		System.out.println("== the host's start command: plugin \"" + name + "\" installed with id " + pluginId);
		ILiveViewPluginCallback watch = liveView.getPlugin(pluginId);

		watch.startPlugin();
		host.run();
		show(liveView, measure, "the user opens the plugin");
		press(host, liveView, measure, watch, "right");
		press(host, liveView, measure, watch, "left");
		press(host, liveView, measure, watch, "left");
		press(host, liveView, measure, watch, "select");
		host.pass(70000);
		show(liveView, measure, "70 s later");
		press(host, liveView, measure, watch, "right");
		press(host, liveView, measure, watch, "select");
		press(host, liveView, measure, watch, "select");
		press(host, liveView, measure, watch, "left");
		press(host, liveView, measure, watch, "select");
		watch.stopPlugin();

		host.liveView("preferences", name);
		System.out.println("== the host's preferences command opens "
				+ shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName());
	}

	private void press(PartHost host, LiveViewHostService.HostBinder liveView, IMeasureService measure, ILiveViewPluginCallback watch, String button) throws Exception {
		watch.button(button, false, false);
		host.run();
		show(liveView, measure, "the user presses " + button);
	}

	private void show(LiveViewHostService.HostBinder liveView, IMeasureService measure, String when) throws Exception {
		System.out.println("== " + when + ": training status " + measure.getStatus() + ", type "
				+ GeneralSettings.getInstance(app).getTrainingType()
				+ ", screen on " + liveView.getScreenOnRequests().size() + "x, LED " + liveView.getLeds().size()
				+ "x, vibration " + liveView.getVibrations().size() + "x");
		// the watch's display is black where the plugin's bitmap is transparent
		Bitmap display = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		display.eraseColor(Color.BLACK);
		new Canvas(display).drawBitmap(liveView.getLastBitmap(), 0, 0, null);
		PartHost.png(display, "liveview-" + (++screen));
	}
}
