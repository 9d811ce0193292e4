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
import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;
import com.sonyericsson.extras.liveview.LiveViewHostService;
import com.syrotro.R;
import com.syrotro.examples.PartHost;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/** J24: the LiveView plugin on the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PartHost host = new PartHost();
	private final String name = app.getString(R.string.no_i18n_pluginname);
	private LiveViewHostService.HostBinder liveView;
	private ILiveViewPluginCallback watch;

	private void command(String cmd, String pluginName) throws Exception {
		app.sendBroadcast(new Intent("com.sonyericsson.extras.liveview.LAUNCH_PLUGIN").putExtra("CMD", cmd).putExtra("pluginName", pluginName));
		host.run();
	}

	private void install() throws Exception {
		liveView = host.liveViewHost();
		command("start", null);
		watch = liveView.getPlugin(liveView.getPluginId(name));
	}

	/** The host drops the plugin, which then stops. */
	private void drop() throws Exception {
		liveView.unregister(liveView.getPluginId(name));
		watch.onUnregistered();
		host.run();
	}

	private Bitmap press(String button) throws Exception {
		watch.button(button, false, false);
		host.run();
		return liveView.getLastBitmap();
	}

	@Test
	public void buttonsCycleTheTypeAndDriveTheTraining() throws Exception {
		IMeasureService measure = IMeasureService.Stub.asInterface(host.service(MeasureService.class).onBind(null));
		install();
		watch.startPlugin();
		host.run();
		assertEquals(128, liveView.getLastBitmap().getWidth());
		press("right");
		assertEquals(2, GeneralSettings.getInstance(app).getTrainingType());
		press("select");
		assertEquals(1, measure.getStatus());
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
		drop();
	}

	@Test
	public void repeatedStartAndOtherPluginsPreferencesAreIgnored() throws Exception {
		install();
		command("start", null);
		assertNull(shadowOf(app).getNextStartedService());
		command("preferences", "another plugin");
		assertNull(shadowOf(app).getNextStartedActivity());
		command("preferences", name);
		assertEquals("com.syrotro.smarttraining.liveview.PLUGIN_PREFERENCES", shadowOf(app).getNextStartedActivity().getAction());
		drop();
		command("start", null);
		watch = liveView.getPlugin(liveView.getPluginId(name));
		assertNotNull(watch);
		drop();
	}
}
