package com.syrotro.rally;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrotro.R;
import com.syrotro.aws.AWSCredentials;
import com.syrotro.aws.RallySimpleDB;
import com.syrotro.aws.SimpleDB;
import com.syrotro.common.utils.ServerAddress;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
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

	/** Another phone: the app's DB and preferences are gone. */
	public static void newPhone() {
		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase(DietDbHelper.DATABASE_NAME);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** Stores a finished training (newest of all) of the given distance (m) and type; returns its id. */
	public static int training(int distance, int trainType) {
		TrainingData t = new TrainingData();
		sStart += 3600000L;
		t.setStartTime(new Date(sStart));
		t.setEndTime(new Date(sStart + 1800000L));
		t.setDistance(distance);
		t.setTrainingType(trainType);
		return new DietDbHelper(RuntimeEnvironment.getApplication()).insertTraining(t);
	}

	/** Long-presses the newest training in the history, taps Rally and the rally at menuIndex. */
	public static void registerNewest(int menuIndex) {
		Host.start();
		ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
		settle();
		ListView list = (ListView) history.get().findViewById(android.R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		settle();
		shadowOf(lastDialog()).clickOnItem(6);
		settle();
		shadowOf(lastDialog()).clickOnItem(menuIndex);
		settle();
		history.pause().stop().destroy();
	}

	/** Opens the rally screen from the home screen's Rally button. */
	public static RallyActivity2 openRally() {
		Host.start();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		history.findViewById(R.id.history_activity_btn_rally).performClick();
		RallyActivity2 rally = Robolectric.buildActivity(RallyActivity2.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		settle();
		return rally;
	}

	public static GoogleMap map(RallyActivity2 rally) {
		return ((SupportMapFragment) rally.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	public static AlertDialog lastDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Lets the main looper run what was posted. */
	public static void settle() {
		ShadowLooper.idleMainLooper();
	}
}
