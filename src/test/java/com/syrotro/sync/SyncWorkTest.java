/*
 * Drives each sync job end to end. A test seeds the server with FusionRemoteTrainingDao and the
 * local database with the base class helpers, asks Synchronizer for a job, then calls
 * SyncHost.runAll so the adapter really runs. It then reads the results from three places: local
 * rows through the database helper, server rows through remote, and the last broadcast the adapter
 * sent. Each test gets new servers and a new database, so the server's rowids count up from 1 in
 * every test, and the tests can assert exact rowids.
 */
package com.syrotro.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDataOperations;
import com.syrotro.export.FusionRemoteTrainingDao;
import com.syrotro.provider.TrainProvider;

/** Each work type the sync adapter runs, as Synchronizer asks for it and the host runs it. */
public class SyncWorkTest extends SyncTestBase {

	/**
	 * The last broadcast carries the outcome of the most recent job. If nothing was sent, get(-1)
	 * throws IndexOutOfBoundsException.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/** A training of another phone, stored on the server; returns its rowid. */
	private int remoteTraining(long start, int steps) throws Exception {
		TrainingData t = new TrainingData();
		t.setStartTime(new Date(start));
		t.setEndTime(new Date(start + 60000));
		t.setCounts(steps);
		// The training is written to the server only, as another phone would write it, and the
		// local database is not touched; the value returned is the server's rowid.
		return new FusionRemoteTrainingDao(app).insertTrainingData(t);
	}

	/**
	 * Marks a local training as uploaded: conFlag 1 plus the server rowid it is paired with.
	 * Without this, the refresh would treat the training as local only.
	 */
	private void synced(int id, int rowId) {
		TrainingData t = DietDataOperations.getTrainingData(app, id);
		t.setConFlag(1);
		t.setRowId(rowId);
		db.updateTraining(t);
	}

	@Test
	public void refreshMergesByStartTime() throws Exception {
		// Four cases keyed by start time: 1000000 is on both sides, 2000000 is only on the server,
		// 3000000 is synced locally with rowid 77 that the server never issued, and 4000000 is
		// local and never uploaded.
		int both = remoteTraining(1000000, 10);
		int remoteOnly = remoteTraining(2000000, 20);
		synced(record(1000000, 10), both);
		synced(record(3000000, 30), 77);
		int localOnly = record(4000000, 40);

		assertTrue(Synchronizer.getInstance(app).synchronizeTrainingData());
		// The single call ends with two runs, because runAll keeps draining until the queue stays
		// empty.
		assertEquals(2, SyncHost.runAll().size());

		// The list is newest first: the 4000000 upload, then remoteOnly pulled down, then the
		// shared one. The 3000000 training, whose rowid 77 the server lacks, is gone, which leaves
		// 3.
		List<TrainingData> history = db.getTrainingDataList(0, 100);
		assertEquals(3, history.size());
		assertEquals(remoteOnly, history.get(1).getRowId());
		assertEquals(both, history.get(2).getRowId());
		TrainingData uploaded = db.getTrainingData(localOnly);
		// The server had already issued rowids 1 and 2, so the upload gets 3. Its counts are the
		// third T_TRAIN row, and its single point has parent_rowid 3.
		assertEquals(3, uploaded.getRowId());
		assertEquals("40", remote("T_TRAIN").get(2).get("counts"));
		assertEquals("3", remote("T_LOCATION").get(0).get("parent_rowid"));
		assertEquals(2, lastBroadcast().getIntExtra("key_state", 0));
		assertEquals(1, lastBroadcast().getIntExtra(SyncAdapter.KEY_MSG_AFTER_SYNC, 0));
	}

	@Test
	public void historyPagesComeFromTheServerWhenNoneAreLocal() throws Exception {
		remoteTraining(1000000, 10);
		remoteTraining(2000000, 20);
		// With nothing local, page 0 (up to 100) comes from the server. It arrives in the last
		// broadcast and is also stored, so each entry's id resolves in the local database.
		assertTrue(Synchronizer.getInstance(app).storeTrainingDataListFromRemote(0, 100));
		SyncHost.runAll();
		ArrayList<TrainingData> page = lastBroadcast().getParcelableArrayListExtra("key_training_data_list");
		// Newest first: the 20-count training (start 2000000, server rowid 2) heads the page.
		assertEquals(20, page.get(0).getCounts());
		assertEquals(20, db.getTrainingData(page.get(0).getId()).getCounts());
		assertEquals(2, page.get(0).getRowId());
		assertFalse(lastBroadcast().getBooleanExtra("key_finish_loading", true));

		// The second request starts from 2, past both trainings, and its broadcast carries
		// key_finish_loading true.
		Synchronizer.getInstance(app).storeTrainingDataListFromRemote(2, 100);
		SyncHost.runAll();
		assertTrue(lastBroadcast().getBooleanExtra("key_finish_loading", false));
		assertEquals(2, lastBroadcast().getIntExtra(SyncAdapter.KEY_MSG_AFTER_SYNC, 0));
	}

	@Test
	public void deleteAllEmptiesBothSides() throws Exception {
		Synchronizer.getInstance(app).putTrainingData(record(1000000, 10));
		Synchronizer.getInstance(app).putTrainingData(record(2000000, 20));
		SyncHost.runAll();
		// Each record has one point, so two uploads give two T_LOCATION rows.
		assertEquals(2, remote("T_LOCATION").size());
		// After the delete job, both server tables are empty and getTrainingDataListDeleted is
		// empty, so no deletions are left pending.
		Synchronizer.getInstance(app).deleteTrainingDataAll();
		SyncHost.runAll();
		assertEquals(Collections.emptyList(), remote("T_TRAIN"));
		assertEquals(Collections.emptyList(), remote("T_LOCATION"));
		assertEquals(0, db.getTrainingDataListDeleted().size());
	}

	@Test
	public void rallyAndPreferenceChangesReachTheirRemoteRows() throws Exception {
		db.updateRally(new RallyData(app, 2, 5000, new Date(1000), new Date(0), 0, 3, 0, 0));
		// Each round updates rally (2, 3) locally and then queues it along with a preference
		// change. The second round must update the same remote rows, not add new ones.
		Synchronizer.getInstance(app).updateRally(2, 3);
		Synchronizer.getInstance(app).updatePreference("pref_key_rally_uname", "Kai");
		SyncHost.runAll();
		db.updateRally(new RallyData(app, 2, 6000, new Date(1000), new Date(0), 0, 3, 0, 0));
		Synchronizer.getInstance(app).updateRally(2, 3);
		Synchronizer.getInstance(app).updatePreference("pref_key_rally_uname", "Kaito");
		SyncHost.runAll();
		List<Map<String, String>> rallies = remote("T_RALLY");
		// The server holds one rally row with the newer 6000 and one preference row with the newer
		// name, and the local rally is flagged 1 once uploaded.
		assertEquals(1, rallies.size());
		assertEquals("6000", rallies.get(0).get("now_distance"));
		assertEquals(1, db.getRallyData(2, 3).getConFlag());
		assertEquals(1, remote("T_PREFERENCE").size());
		assertEquals("Kaito", remote("T_PREFERENCE").get(0).get("value"));
	}

	@Test
	public void firstSyncMergesRalliesAndClearedCounts() throws Exception {
		FusionRemoteTrainingDao other = new FusionRemoteTrainingDao(app);
		// the other phone's rows carry its own _ids (here those of this phone's rally 0 rows)
		other.importRallyDataMap(Collections.singletonMap("2_3", new RallyData(app, 2L, 2, 5000, new Date(1000), new Date(0), 0, 3, 1, 0)));
		other.importRallyDataMap(Collections.singletonMap("1_-1", new RallyData(app, 1L, 1, 100, new Date(1000), new Date(0), 0, -1, 1, 0)));
		other.insertPreference("pref_key_rally_cleared_num_4", "5");
		// Locally, rally key 1_-1 holds 7000, against the server's 100 for that key.
		db.updateRally(new RallyData(app, 1, 7000, new Date(2000), new Date(0), 0, -1, 0, 0));
		settings.setRallyClearedNum(2, 3);

		// init starts the first sync, which merges the rallies and the cleared counts.
		Synchronizer.getInstance(app).init();
		SyncHost.runAll();
		assertEquals(2, lastBroadcast().getIntExtra("key_state", 0));
		// The server-only rally 2_3 comes down with 5000. This phone's rally 0 rows stay at 0 even
		// though the server rows carry their _ids, and the local 7000 replaces the server's 100.
		assertEquals(5000, db.getRallyData(2, 3).getNowDistance());
		assertEquals(0, db.getRallyData(0, -1).getNowDistance());
		assertEquals("7000", remote("T_RALLY").get(1).get("now_distance"));
		// Cleared counts go both ways: the server's 5 for rally 4 is stored locally, and the local
		// 3 for rally 2 is expected under pref_key_rally_cleared_num_2.
		assertEquals(5, settings.getRallyClearedNum(4));
		for (Map<String, String> row : remote("T_PREFERENCE")) {
			if (row.get("key").equals("pref_key_rally_cleared_num_2")) {
				assertEquals("3", row.get("value"));
			}
		}
	}

	@Test
	public void thePreferencesAddressReachesTheSettings() {
		Uri uri = Uri.withAppendedPath(TrainProvider.CONTENT_URI_PREFERENCE, "pref_key_rally_uname");
		ContentValues values = new ContentValues();
		values.put("value", "Kai");
		// An update on the preference path with a key writes that setting and reports one row
		// changed. Querying the same path returns the value in column 1.
		assertEquals(1, app.getContentResolver().update(uri, values, null, null));
		assertEquals("Kai", settings.getRallyUserName());
		Cursor one = app.getContentResolver().query(uri, null, null, null, null);
		one.moveToFirst();
		assertEquals("Kai", one.getString(1));
		// The bare preference address lists every preference the provider exposes, five here.
		assertEquals(5, app.getContentResolver().query(TrainProvider.CONTENT_URI_PREFERENCE, null, null, null, null).getCount());
	}
}
