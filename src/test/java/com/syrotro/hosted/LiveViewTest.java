/*
 * Drives the app's LiveView plugin through the host binder. install sends a start to the host,
 * then fetches the plugin's callback by its registered name. Each test then sends button events or
 * host commands and checks the stored settings, the measure service status and the bitmaps the
 * host received. Each host-side action is followed by host.run(), so queued work reaches the
 * plugin before the next assertion. Each test ends with drop, which unregisters the plugin and
 * lets it stop.
 */
package com.syrotro.hosted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;
import com.sonyericsson.extras.liveview.LiveViewHostService;
import com.syrotro.R;
import com.syrotro.examples.Host;
import com.syrotro.examples.PartHost;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/** The LiveView plugin on the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PartHost host = new PartHost();
	/**
	 * The registered plugin name. It is used to look up the plugin id, and in the preferences
	 * command to address this plugin rather than another.
	 */
	private final String name = app.getString(R.string.no_i18n_pluginname);
	private LiveViewHostService.HostBinder liveView;
	private ILiveViewPluginCallback watch;

	private void install() throws Exception {
		liveView = host.liveViewHost();
		// A start with no plugin name registers the plugin, and getPluginId finds it only after
		// this call.
		host.liveView("start", null);
		watch = liveView.getPlugin(liveView.getPluginId(name));
	}

	/** The host drops the plugin, which then stops. */
	private void drop() throws Exception {
		// Both the binder side and the plugin's own callback are told of the removal, then
		// host.run processes the stop.
		liveView.unregister(liveView.getPluginId(name));
		watch.onUnregistered();
		host.run();
	}

	/**
	 * Sends one button event, runs the host so the plugin can redraw, and returns the newest
	 * bitmap. Getting the same instance back means no new screen was sent.
	 */
	private Bitmap press(String button) throws Exception {
		watch.button(button, false, false);
		host.run();
		return liveView.getLastBitmap();
	}

	@Test
	public void buttonsCycleTheTypeAndDriveTheTraining() throws Exception {
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		install();
		watch.startPlugin();
		host.run();
		// 128 is the width of the frame the plugin draws, so this shows startPlugin produced a
		// screen.
		assertEquals(128, liveView.getLastBitmap().getWidth());
		press("right");
		assertEquals(2, GeneralSettings.getInstance(app).getTrainingType());
		press("select");
		assertEquals(1, measure.getStatus());
		// Starting a recording asks the host once to keep the screen on.
		assertEquals(1, liveView.getScreenOnRequests().size());
		press("right"); // the stop square turns to the pause bars
		press("select");
		assertEquals(2, measure.getStatus());
		// while paused only select acts: left sends no new screen
		assertSame(liveView.getLastBitmap(), press("left"));
		press("select");
		assertEquals(1, measure.getStatus());
		press("left");
		press("select");
		assertEquals(0, measure.getStatus());
		// stopped by the watch, the plugin no longer draws what the service sends
		watch.stopPlugin();
		host.run();
		Bitmap last = liveView.getLastBitmap();
		measure.startMeasure();
		host.run();
		// assertSame rather than assertEquals: the bitmap must be the very object from before the
		// stop, so no frame was drawn for the service's new start.
		assertSame(last, liveView.getLastBitmap());
		drop();
	}

	@Test
	public void repeatedStartAndOtherPluginsPreferencesAreIgnored() throws Exception {
		install();
		host.liveView("start", null);
		// A second start while the plugin is already registered starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		host.liveView("preferences", "another plugin");
		assertNull(shadowOf(app).getNextStartedActivity());
		// Only a preferences command that names this plugin opens the settings activity.
		host.liveView("preferences", name);
		assertEquals("com.syrotro.smarttraining.liveview.PLUGIN_PREFERENCES", shadowOf(app).getNextStartedActivity().getAction());
		drop();
		// After a drop, a new start registers the plugin again and a fresh callback is fetched.
		host.liveView("start", null);
		watch = liveView.getPlugin(liveView.getPluginId(name));
		assertNotNull(watch);
		drop();
	}
}
