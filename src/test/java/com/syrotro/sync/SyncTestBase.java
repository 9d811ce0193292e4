package com.syrotro.sync;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;

import com.syrotro.common.utils.ServerAddress;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.replacement.ReplacementServers;
import com.syrotro.settings.GeneralSettings;

/** A device with the Google account and its token, sync on, and the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.Requests.class)
public abstract class SyncTestBase {
	static final String EMAIL = "runner@example.com";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final ReplacementServers servers = new ReplacementServers();
	GeneralSettings settings;
	DietDbHelper db;

	@Before
	public void startDevice() throws Exception {
		ServerAddress.override = servers.start();
		servers.signIn.accept("token-1");
		SyncHost.addAccount(EMAIL, "token-1");
		settings = GeneralSettings.getInstance(app);
		settings.setGoogleEmail(EMAIL);
		settings.setGoogleOAuth2AccessToken("token-1");
		settings.setUseSync(true);
		db = new DietDbHelper(app);
	}

	@After
	public void stopServers() {
		servers.stop();
		ServerAddress.override = null;
	}

	/** A finished 10-minute training of the steps with one point, stored; returns its id. */
	protected int record(long start, int steps) {
		return db.insertTraining(Host.training(start, 600000, TrainingData.TYPE_RUN, steps, steps * 7 / 10, 1));
	}

	/** The rows of the STSYN_ table with the name (STSYN_ left off). */
	List<Map<String, String>> remote(String name) {
		for (Map.Entry<String, String> table : servers.fusion.getTables().entrySet()) {
			if (table.getValue().equals("STSYN_" + name)) {
				return servers.fusion.getRows(table.getKey());
			}
		}
		return null;
	}

	/** The key_state of each sync progress broadcast sent so far. */
	List<Integer> states() {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			states.add(i.getIntExtra("key_state", -1));
		}
		return states;
	}
}
