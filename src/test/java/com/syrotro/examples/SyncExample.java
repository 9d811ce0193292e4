package com.syrotro.examples;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.syrotro.common.utils.ServerAddress;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.replacement.ReplacementServers;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.sync.SyncHost;
import com.syrotro.sync.Synchronizer;

/**
 * Cloud sync (J17) against the replacement Fusion Tables server on 127.0.0.1: the app asks for each
 * sync with ContentResolver.requestSync, and SyncHost does the sync manager's part (binds
 * SyncAdapterService and starts the adapter). Turns sync on with one recorded training, records a
 * second, and prints the server's tables and training rows.
 * Run: mvn -B -ntp test -Dtest=SyncExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.Requests.class)
public class SyncExample {

	@Test
	public void sync() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReplacementServers servers = new ReplacementServers();
		ServerAddress.override = servers.start();
		servers.signIn.accept("example-token");
		SyncHost.addAccount("runner@example.com", "example-token");
		GeneralSettings settings = GeneralSettings.getInstance(app);
		settings.setGoogleEmail("runner@example.com");
		settings.setGoogleOAuth2AccessToken("example-token");
		settings.setUseSync(true);
		DietDbHelper db = new DietDbHelper(app);

		db.insertTraining(training(1700000000000L, 4200));
		Synchronizer.getInstance(app).init();
		System.out.println("sync on: " + SyncHost.runAll());
		Synchronizer.getInstance(app).putTrainingData(db.insertTraining(training(1700090000000L, 6100)));
		System.out.println("training stored: " + SyncHost.runAll());
		for (Map.Entry<String, String> table : servers.fusion.getTables().entrySet()) {
			System.out.println(table.getValue() + ": " + servers.fusion.getRows(table.getKey()).size() + " rows");
		}
		System.out.println(servers.fusion.getRows(servers.fusion.getTables().keySet().iterator().next()));
		servers.stop();
		ServerAddress.override = null;
	}

	private static TrainingData training(long start, int steps) {
		TrainingData t = new TrainingData();
		t.setStartTime(new Date(start));
		t.setEndTime(new Date(start + 1800000));
		t.setCounts(steps);
		t.setDistance(steps * 7 / 10);
		t.setStatus(3);
		return t;
	}
}
