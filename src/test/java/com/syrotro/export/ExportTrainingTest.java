/*
 * Exports stored trainings to replacement servers and checks what those servers receive. setUp
 * points ServerAddress.override at the started servers, adds one account with a token per service
 * to the shadow AccountManager, and sends every AsyncTask into the tasks queue instead of running
 * it. Each test starts an export, either by stopping a measure or from the history long-press
 * menu, then calls runUploads, which runs the queued tasks and idles the main looper after each
 * one. The assertions then read the servers' events, documents and tables, the toasts, the
 * notifications and the sync status. setUp must run before any export so that its tasks are
 * queued, and tearDown clears the override.
 */
package com.syrotro.export;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.utils.ServerAddress;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.replacement.GDataServer;
import com.syrotro.replacement.ReplacementServers;
import com.syrotro.service.IMeasureService;
import com.syrotro.sync.SyncAdapter;
import com.syrotro.ui.history.HistoryActivity;

/**
 * A training is exported as a Google Calendar event, as Docs CSV and as a Fusion Tables route
 * map after it stops and from the history long-press menu, with tokens from the AccountManager;
 * the results are read back from the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTrainingTest {

	/**
	 * The same address goes into the google_docs_account preference and into the account name, so
	 * the preference names the account that holds the tokens.
	 */
	private static final String EMAIL = "runner@example.com";
	/**
	 * One token type per export, as the tests show: "cl" fails the calendar upload, "writely" the
	 * Docs upload and "fusiontables" the route map.
	 */
	private static final String[] SERVICES = { "cl", "writely", "fusiontables" };

	/**
	 * Started in setUp and stopped in tearDown; its gdata, fusion and signIn parts are read or
	 * steered by the tests.
	 */
	private final ReplacementServers servers = new ReplacementServers();
	/** The AsyncTasks, run one by one by runUploads. */
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	private Application app;
	private Account account;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Points the app's server address at the started servers for this test only; tearDown
		// resets it.
		ServerAddress.override = servers.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("google_docs_account", EMAIL).commit();
		account = new Account(EMAIL, "com.google");
		// Registers the account with the shadow AccountManager so that tokens can be set on it and
		// peeked from it.
		shadowOf(AccountManager.get(app)).addAccount(account);
		for (String service : SERVICES) {
			// Gives each service a token named after it, for example "cl-token", which signIn is
			// also told to accept.
			giveToken(service, service + "-token");
		}
		// AsyncTasks are only queued here and never run on their own, so a test can run them one
		// at a time, as failedUploadsShowTheirToast does.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	@After
	public void tearDown() {
		servers.stop();
		// Cleared so that a later test does not reach servers that are already stopped.
		ServerAddress.override = null;
	}

	@Test
	public void stoppedTrainingIsExportedEachWay() throws Exception {
		// Turns on all three exports, so stopping the measure queues the route map, Docs and
		// Calendar uploads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("send_google_maps", true)
				.putBoolean("send_google_docs", true).putBoolean("pref_key_save_as_calendar", true).commit();
		IMeasureService service = Host.measure(Host.start());
		service.startMeasure();
		service.stopMeasure();
		// The ids of the three upload notifications seen while the tasks ran; runUploads has
		// already removed id 0.
		assertEquals("[2, 4, 6]", runUploads().toString());

		// The training that stopMeasure stored, read back under id 1 from the test's database.
		TrainingData t = new DietDbHelper(app).getTrainingData(1);
		assertEquals("Training", servers.gdata.getEvents().get(0).get("title"));
		// The Docs title is the app name, then the start time in SDF3 format, then "-0" for the
		// first document.
		assertEquals(app.getString(R.string.app_name) + CommonDefine.SDF3.format(t.getStartTime()) + "-0",
				servers.gdata.getDocuments().get(0).title);
		assertEquals("[Training " + CommonDefine.SDF5.format(t.getStartTime()) + "]", servers.fusion.getTables().values().toString());
		assertTrue(ShadowToast.showedToast("Google Calendar : upload finished"));
		assertTrue(ShadowToast.showedToast("Google Docs : upload finished"));
		// The route map's result is shown as a toast with a TextView of its own, so it is read
		// through lastIconToast.
		assertEquals("Google Fusion Table : upload finished", lastIconToast());
	}

	@Test
	public void storedTrainingIsExportedFromTheHistoryMenu() throws Exception {
		// With sync on, storing the map URL also queues a sync update, which is checked at the end
		// of this test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_use_sync", true).commit();
		// Using 250 points needs two Docs documents (240 + 10) and is split into the walk and run
		// segments asserted below.
		TrainingData t = storeTraining(250);
		HistoryActivity history = history();
		// Menu items 0, 1 and 2 queue the route map, Docs and Calendar uploads, as the other tests
		// show item by item.
		for (int item = 0; item <= 2; item++) {
			historyMenu(history, item);
		}
		assertEquals("[2, 4, 6]", runUploads().toString());
		List<LocationData> locs = t.getLocations();

		// Calendar: the event as posted after the 302 redirect
		Map<String, Object> event = servers.gdata.getEvents().get(0);
		// The event's start and end are compared as UTC timestamps with milliseconds.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The values come from storeTraining: 2759000 ms is 00:45:59, 3500 m is 3.50km, 4321 is
		// the step count and 210 the kcal.
		assertEquals("Training|Walk 00:45:59 3.50km 4321steps 210kcal|Kyoto|[{end=" + utc.format(t.getEndTime())
				+ ", start=" + utc.format(t.getStartTime()) + "}]",
				event.get("title") + "|" + event.get("details") + "|" + event.get("location") + "|" + event.get("when"));

		// Docs: 240 points a document, numbered on, under one Slug
		List<GDataServer.Document> docs = servers.gdata.getDocuments();
		// 250 points at 240 per document make 2 documents.
		assertEquals(2, docs.size());
		String slug = app.getString(R.string.app_name) + CommonDefine.SDF3.format(t.getStartTime());
		for (int d = 0; d < 2; d++) {
			assertEquals(slug + "-" + d, docs.get(d).title);
			assertEquals("text/csv", docs.get(d).contentType);
			String[] lines = docs.get(d).content.split("\n");
			assertEquals("Walk," + CommonDefine.SDF3.format(t.getStartTime()) + "," + CommonDefine.SDF3.format(t.getEndTime())
					+ ",00:45:59,Kyoto,\"Osaka, Japan\",4321,3500,210.0,0.0", lines[1]);
			// Four lines come before the points, then 240 points in the first document and the
			// remaining 10 in the second.
			assertEquals(4 + (d == 0 ? 240 : 10), lines.length);
			// Index of the document's first point: 0 for the first document and 240 for the
			// second, whose row numbering goes on at 241.
			int first = d * 240;
			assertTrue(lines[4], lines[4].startsWith((first + 1) + "," + CommonDefine.SDF1.format(new Date(locs.get(first).getTimeStamp()))
					+ "," + locs.get(first).getLatitude() + "," + locs.get(first).getLongitude() + "," + locs.get(first).getAltitude() + ","));
		}

		// Fusion Tables: START, the walk, the run and FINISH with the KML of the assets
		String tableId = servers.fusion.getTables().keySet().iterator().next();
		List<Map<String, String>> rows = servers.fusion.getRows(tableId);
		// The four rows are the START point, the walk segment, the run segment and the FINISH
		// point.
		assertEquals(4, rows.size());
		// START sits on the first location; coordinates(..., "") gives a single "lon,lat,alt" with
		// no separator.
		assertEquals("START|go|<Point><coordinates>" + coordinates(locs.subList(0, 1), "") + "</coordinates></Point>", point(rows.get(0)));
		assertTrue(rows.get(0).get("description"), rows.get(0).get("description").contains("Kyoto --- Osaka, Japan<br>Duration 00:45:59<br>Steps 4321 steps<br>Distance 3.50 km<br>"));
		// Points 0 to 149 form the walk segment, each followed by a newline.
		assertEquals("Walk|<LineString><tessellate>1</tessellate><coordinates>" + coordinates(locs.subList(0, 150), "\n") + "</coordinates></LineString>",
				rows.get(1).get("name") + "|" + rows.get(1).get("geometry"));
		assertEquals("Run|<LineString><tessellate>1</tessellate><coordinates>" + coordinates(locs.subList(150, 250), "\n") + "</coordinates></LineString>",
				rows.get(2).get("name") + "|" + rows.get(2).get("geometry"));
		// The colour is eight hex digits, matched as a pattern rather than compared to one value;
		// the width is 5.
		assertTrue(rows.get(2).get("style"), rows.get(2).get("style").matches("<Style><LineStyle><color>[0-9a-f]{8}</color><width>5</width></LineStyle></Style>"));
		// FINISH sits on the last of the 250 points, index 249.
		assertEquals("FINISH|stop|<Point><coordinates>" + coordinates(locs.subList(249, 250), "") + "</coordinates></Point>", point(rows.get(3)));
		// the map URL kept with the training, and its sync update queued
		assertEquals("http://www.google.com/fusiontables/DataSource?dsrcid=" + tableId, new DietDbHelper(app).getTrainingData(t.getId()).getMapUrl());
		// The sync request that the shadow ContentResolver recorded for this account and provider
		// authority.
		Bundle sync = ShadowContentResolver.getStatus(account, "com.syrotro.smarttraining.trainingprovider").syncExtras;
		assertEquals(SyncAdapter.WORKTYPE_UPDATE_REMOTE_TRAINING_DATA_PARTIAL, sync.getInt(SyncAdapter.KEY_WORK_TYPE));
		assertEquals(t.getId(), sync.getInt(SyncAdapter.KEY_TRAIN_ID));
	}

	@Test
	public void heartRateRowsWithoutAFixAtEitherEndStayOffTheRouteMap() throws Exception {
		// A one-minute walk ending now with three position fixes; they are copied before the rows
		// without a position are added.
		TrainingData t = Host.training(System.currentTimeMillis() - 60000, 60000, TrainingData.TYPE_WALK, 0, 30, 3);
		List<LocationData> fixes = new ArrayList<LocationData>(t.getLocations());
		// the belt's rows before the first fix and after the last have no position
		t.getLocations().add(0, new LocationData(0, 0, 0, t.getStartTime().getTime(), 0, 0, 0, 0, 0, TrainingData.TYPE_WALK, 90, 0, 0, 0, 0, 0));
		// Appended with the end time and type RUN, so the map gains a Run segment but the FINISH
		// point stays on a real fix.
		t.addLocationData(new LocationData(0, 0, 0, t.getEndTime().getTime(), 0, 0, 0, 0, 30, TrainingData.TYPE_RUN, 120, 0, 0, 0, 0, 0));
		new DietDbHelper(app).insertTraining(t);
		historyMenu(history(), 0);
		runUploads();
		List<Map<String, String>> rows = servers.fusion.getRows(servers.fusion.getTables().keySet().iterator().next());
		// START and FINISH take the first and last fix (fixes 0 and 2), not the zero-position rows
		// at either end.
		assertEquals("START|go|<Point><coordinates>" + coordinates(fixes.subList(0, 1), "") + "</coordinates></Point>", point(rows.get(0)));
		assertEquals("Walk Run", rows.get(1).get("name") + " " + rows.get(2).get("name"));
		assertEquals("FINISH|stop|<Point><coordinates>" + coordinates(fixes.subList(2, 3), "") + "</coordinates></Point>", point(rows.get(3)));
	}

	@Test
	public void expiredTokenIsInvalidatedAndANewOneUsed() throws Exception {
		storeTraining(3);
		HistoryActivity history = history();
		// Expired before the menu is used, so the route map upload is refused.
		servers.signIn.expire("fusiontables-token");
		historyMenu(history, 0);
		runUploads();
		assertEquals("Google Fusion Table : upload failed", lastIconToast());
		assertTrue(servers.fusion.getTables().isEmpty());
		// the refused token is dropped from the AccountManager; the next one it gives is used
		assertNull(AccountManager.get(app).peekAuthToken(account, "fusiontables"));
		// The new token is set in the AccountManager and accepted by the servers, so the second
		// try succeeds.
		giveToken("fusiontables", "fusiontables-token2");
		historyMenu(history, 0);
		runUploads();
		assertEquals("Google Fusion Table : upload finished", lastIconToast());
		assertEquals(4, servers.fusion.getRows(servers.fusion.getTables().keySet().iterator().next()).size());
	}

	@Test
	public void failedUploadsShowTheirToast() throws Exception {
		storeTraining(250);
		HistoryActivity history = history();
		// the calendar refuses an expired token
		servers.signIn.expire("cl-token");
		historyMenu(history, 2);
		runUploads();
		assertTrue(ShadowToast.showedToast("Google Calendar : upload failed"));
		assertTrue(servers.gdata.getEvents().isEmpty());

		// Docs stop at the first chunk refused
		historyMenu(history, 1);
		// Runs only the first queued task, which posts one document with the still valid token;
		// the token is expired before the rest run.
		tasks.poll().run();
		servers.signIn.expire("writely-token");
		runUploads();
		assertTrue(ShadowToast.showedToast("Google Docs : upload failed"));
		// The first document stays; nothing after the refused chunk is posted.
		assertEquals(1, servers.gdata.getDocuments().size());

		// without an account nothing is sent
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("google_docs_account", "").commit();
		historyMenu(history, 0);
		runUploads();
		assertEquals(app.getString(R.string.google_account_set_email), ShadowToast.getTextOfLatestToast());
		assertTrue(servers.fusion.getTables().isEmpty());
	}

	/** The AccountManager's token for the service, which the servers accept. */
	private void giveToken(String service, String token) {
		// The token has to be both set in the AccountManager and accepted by signIn for an upload
		// to go through.
		AccountManager.get(app).setAuthToken(account, service, token);
		servers.signIn.accept(token);
	}

	/** A 45:59 walk from Kyoto to "Osaka, Japan" that ended now, stored with its points. */
	private TrainingData storeTraining(int points) {
		// 2759000 ms is 45 min 59 s; starting that long before now makes the training end now.
		TrainingData t = Host.training(System.currentTimeMillis() - 2759000, 2759000, TrainingData.TYPE_WALK, 4321, 3500, points);
		t.setStartPlace("Kyoto");
		t.setEndPlace("Osaka, Japan");
		t.setCalories(210);
		// Keeps the id the insert returned, so later lookups through t.getId() find the stored
		// row.
		t.setId(new DietDbHelper(app).insertTraining(t));
		return t;
	}

	private HistoryActivity history() {
		// The host must be started before HistoryActivity is opened.
		Host.start();
		return open(HistoryActivity.class);
	}

	/**
	 * Runs the queued tasks one by one, each followed by what it posts to the main looper; returns
	 * the ids of the upload notifications shown while they ran (all gone afterwards).
	 */
	private TreeSet<Integer> runUploads() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TreeSet<Integer> shown = new TreeSet<Integer>();
		// Runs whatever the menu or stopMeasure posted, so the first upload task is queued before
		// the loop.
		ShadowLooper.idleMainLooper();
		while (!tasks.isEmpty()) {
			tasks.poll().run();
			// Ids are collected after each task because the notifications are gone by the time all
			// tasks have run.
			for (StatusBarNotification n : nm.getActiveNotifications()) {
				shown.add(n.getId());
			}
			ShadowLooper.idleMainLooper();
		}
		// Afterwards only a notification with id 0 may still be active.
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			assertEquals(0, n.getId());
		}
		shown.remove(0);
		return shown;
	}

	/** The text of the last toast with a view of its own (the route map's result). */
	private String lastIconToast() {
		String text = null;
		// Keeps overwriting, so the result is the last matching toast, or null if there is none.
		for (Toast toast : shadowOf(app).getShownToasts()) {
			if (toast.getView() instanceof TextView) {
				text = ((TextView) toast.getView()).getText().toString();
			}
		}
		return text;
	}

	/** "lon,lat,alt" of each point, each followed by end. */
	private static String coordinates(List<LocationData> locs, String end) {
		StringBuilder sb = new StringBuilder();
		for (LocationData l : locs) {
			// Longitude comes before latitude, e.g. "135.5,34.7,0.0" followed by end.
			sb.append(l.getLongitude() + "," + l.getLatitude() + "," + l.getAltitude() + end);
		}
		return sb.toString();
	}

	private static String point(Map<String, String> row) {
		// The fields a START or FINISH row is compared on, joined by "|".
		return row.get("name") + "|" + row.get("iconName") + "|" + row.get("geometry");
	}
}
