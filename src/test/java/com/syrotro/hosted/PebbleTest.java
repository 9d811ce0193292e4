package com.syrotro.hosted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;

import com.getpebble.android.kit.util.PebbleDictionary;
import com.syrotro.examples.Host;
import com.syrotro.examples.PartHost;
import com.syrotro.pebble.WatchAppService;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/** The Pebble watch app's commands, the status dictionaries and the goal alert. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PartHost.PebbleConnectedApp.class, instrumentedPackages = "com.syrotro")
public class PebbleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PartHost host = new PartHost();
	private IMeasureService measure;

	private void start() throws Exception {
		measure = Host.measure(host.service(MeasureService.class));
		host.run();
	}

	/** What went to the watch: key's value in each dictionary that has it, then the alerts. */
	private String sent(int key) throws Exception {
		String values = "", alerts = "";
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.getpebble.action.app.SEND".equals(intent.getAction())) {
				PebbleDictionary d = PebbleDictionary.fromJson(intent.getStringExtra("msg_data"));
				values += d.contains(key) ? (key == 5 ? d.getString(key) : d.getInteger(key)) + " " : "";
			} else if ("com.getpebble.action.SEND_NOTIFICATION".equals(intent.getAction())) {
				alerts += " alert";
			}
		}
		return values.trim() + alerts;
	}

	@Test
	public void watchCommandsDriveTheTrainingAndTheGoalIsAlerted() throws Exception {
		start();
		host.pebble(2);
		assertEquals("km kcal", sent(5));
		host.pebble(11);
		assertEquals(0, GeneralSettings.getInstance(app).getTrainingType());
		measure.setTargetDuration(0, 1);
		host.pebble(7);
		assertEquals(1, measure.getStatus());
		host.pass(62000);
		host.pebble(10);
		assertEquals(2, measure.getStatus());
		host.pebble(8);
		assertEquals(1, measure.getStatus());
		host.pebble(9);
		assertEquals(0, measure.getStatus());
		// stopwatch controls (0 leaves it as it is): start, stop (pause), restart, stop
		assertEquals("1 2 3 2 alert", sent(9).replace("0 ", ""));
	}

	@Test
	public void statusGoesOutAtMostEveryFiveSeconds() throws Exception {
		start();
		host.pass(5000); // Robolectric's clock starts at 0.1 s, a device's far past the first 5 s
		host.pebble(7);
		// the start went out with the status; the change of type within 5 s waits for the first
		// update after 5 s
		measure.setTrainType(2);
		assertEquals("1 1 1", sent(2));
		host.pass(4000);
		assertEquals("1 1 1", sent(2));
		host.pass(2000);
		assertEquals("1 1 1 2", sent(2));
	}

	@Test
	public void connectionBroadcastsStopAndStartTheService() throws Exception {
		start();
		app.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_DISCONNECTED"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(WatchAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		app.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_CONNECTED"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(WatchAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
