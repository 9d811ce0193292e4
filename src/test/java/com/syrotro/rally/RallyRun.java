package com.syrotro.rally;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrotro.R;
import com.syrotro.aws.AWSCredentials;
import com.syrotro.aws.RallySimpleDB;
import com.syrotro.aws.SimpleDB;
import com.syrotro.common.utils.ServerAddress;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.replacement.ReplacementServers;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.ui.rally.RallyActivity2;

/**
 * The host part of the rally tests: the SimpleDB replacement on 127.0.0.1 with the rally domain
 * (the app never creates it) and dummy credentials; made-up trainings stored through the app's DB;
 * the user's taps on the history menu and the rally screen.
 */
public abstract class RallyRun {

	private static long sStart = System.currentTimeMillis() - 86400000L;

	protected ReplacementServers servers;

	/** Starts the replacement and points the app's SimpleDB client at it. */
	@Before
	public void startServers() throws Exception {
		servers = new ReplacementServers();
		ServerAddress.override = servers.start();
		AWSCredentials.credentials = new BasicAWSCredentials("test", "test");
		Field client = SimpleDB.class.getDeclaredField("sdbClient");
		client.setAccessible(true);
		client.set(null, null);
		servers.simpleDb.createDomain(RallySimpleDB.DOMAIN_NAME_RALLY);
		// AsyncTasks run their background part at once; their results still come through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** The rally's items on the server: item name -> attribute -> values. */
	protected Map<String, Map<String, List<String>>> items() {
		return servers.simpleDb.getItems(RallySimpleDB.DOMAIN_NAME_RALLY);
	}

	/** The rally profile of the user of this phone. */
	public static GeneralSettings user(String nickname, String twitter, String facebook) {
		GeneralSettings settings = GeneralSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setInitialized(true);
		settings.setRallyUserName(nickname);
		settings.setRallyTwitter(twitter);
		settings.setRallyFacebookUserName(facebook);
		return settings;
	}

	/** Stores a finished training (newest of all) of the given distance (m) and type; returns its id. */
	public static int training(int distance, int trainType) {
		sStart += 3600000L;
		return new DietDbHelper(RuntimeEnvironment.getApplication()).insertTraining(Host.training(sStart, 1800000L, trainType, 0, distance, 0));
	}

	/** Long-presses the newest training in the history, taps Rally and the rally at menuIndex. */
	public static void registerNewest(int menuIndex) {
		Host.start();
		ActivityController<HistoryActivity> history = Ui.controller(HistoryActivity.class, null);
		Ui.historyMenu(history.get(), 6);
		Ui.choose(menuIndex);
		history.pause().stop().destroy();
	}

	/** Opens the rally screen from the home screen's Rally button. */
	public static RallyActivity2 openRally() {
		Host.start();
		HistoryActivity history = Ui.open(HistoryActivity.class);
		history.findViewById(R.id.history_activity_btn_rally).performClick();
		return Ui.controller(RallyActivity2.class, shadowOf(history).getNextStartedActivity()).get();
	}

	public static GoogleMap map(RallyActivity2 rally) {
		return ((SupportMapFragment) rally.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
