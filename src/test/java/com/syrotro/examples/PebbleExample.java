package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;

import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;

/**
 * The Pebble watch app's part on the phone: the app's process starts while the Pebble app has a
 * watch connected, so DietApp starts WatchAppService; the watch's messages (the Pebble app's
 * broadcasts with the watch app's UUID and a dictionary) choose the value shown, set the type and
 * start, pause, restart and stop a training; the service answers with the status dictionary (at
 * most every 5 s while measuring) and the goal alert once the 1-minute target is crossed; the
 * Pebble app's disconnect and connect broadcasts stop and start the service through
 * PebbleConnectionReceiver. Prints each dictionary and alert sent to the watch.
 * Run: mvn -B -ntp test -Dtest=PebbleExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PartHost.PebbleConnectedApp.class, instrumentedPackages = "com.syrotro")
public class PebbleExample {

	private static final String[] KEYS = { "status", "cmd", "type", "duration s", "value", "unit", "", "", "", "stopwatch" };

	private final Application app = RuntimeEnvironment.getApplication();
	private int shown = 0;

	@Test
	public void pebble() throws Exception {
		PartHost host = new PartHost();
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		measure.setTargetDuration(0, 1);
		host.run();
		show("the app started with a watch connected");

		watch(host, 2, "the watch chooses calories");
		watch(host, 11, "the watch chooses walk");
		watch(host, 7, "the watch starts");
		host.pass(65000);
		show("65 s later");
		watch(host, 10, "the watch pauses");
		watch(host, 8, "the watch restarts");
		watch(host, 9, "the watch stops");

		app.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_DISCONNECTED"));
		host.run();
		app.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_CONNECTED"));
		host.run();
		show("the watch went away and came back");
	}

	/** The watch app sends a command; the Pebble app hands it on. */
	private void watch(PartHost host, int cmd, String what) throws Exception {
		host.pebble(cmd);
		show(what + " (cmd " + cmd + ")");
	}

	/** Prints what went to the watch since the last call. */
	private void show(String when) throws Exception {
		System.out.println("== " + when);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; shown < sent.size(); shown++) {
			Intent intent = sent.get(shown);
			if ("com.getpebble.action.app.SEND".equals(intent.getAction())) {
				System.out.println("  to the watch: " + dictionary(intent.getStringExtra("msg_data")));
			} else if ("com.getpebble.action.SEND_NOTIFICATION".equals(intent.getAction())) {
				System.out.println("  alert: " + intent.getStringExtra("notificationData"));
			}
		}
	}

	static String dictionary(String json) throws Exception {
		StringBuilder sb = new StringBuilder("{");
		JSONArray tuples = new JSONArray(json);
		for (int i = 0; i < tuples.length(); i++) {
			JSONObject tuple = tuples.getJSONObject(i);
			int key = tuple.getInt("key");
			sb.append(i == 0 ? "" : ", ").append(key < KEYS.length ? KEYS[key] : String.valueOf(key)).append('=').append(tuple.get("value"));
		}
		return sb.append('}').toString();
	}
}
