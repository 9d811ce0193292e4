/*
 * Runs cloud sync end to end against the replacement servers. Trainings are recorded, sync is
 * turned on from the settings screen, and SyncHost runs each queued sync. The Synchronizer put,
 * update and delete calls then change the remote tables in turn. A new phone with the same account
 * turns sync on and receives the history and rally uuid. Location rows are not part of that first
 * sync; they are fetched only when storeLocationDataListFromRemote is called for a training.
 */
package com.syrotro.sync;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.DialogInterface;

import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDataOperations;
import com.syrotro.examples.Host;
import com.syrotro.provider.TrainProvider;
import com.syrotro.settings.Define;
import com.syrotro.ui.preference.PreferenceSyncExportActivity;

/** Cloud sync end to end: sync on, record, edit, delete, and a second install that fetches it all back. */
public class CloudSyncTest extends SyncTestBase {

	/** Settings > Sync/Export: tap the sync box, accept; the host runs the first sync. */
	private void turnSyncOn() throws Exception {
		// Sync is forced off first, so the tap turns it on and raises the confirmation dialog.
		settings.setUseSync(false);
		Host.start();
		PreferenceSyncExportActivity screen = open(PreferenceSyncExportActivity.class);
		tap(screen, "pref_key_use_sync");
		press(DialogInterface.BUTTON_POSITIVE);
		SyncHost.runAll();
		// runAll performs the first sync, and idle then delivers its result to the screen, which
		// shows the finish message.
		idle();
		assertEquals(screen.getString(R.string.message_connect_finish_description), message());
		assertTrue(settings.getUseSync());
		assertEquals(Define.RESULT_UPDATE, shadowOf(screen).getResultCode());
	}

	@Test
	public void recordEditDeleteThenASecondInstallFetchesItBack() throws Exception {
		record(1700000000123L, 1000);
		turnSyncOn();
		// The first sync creates four tables; this test reads T_TRAIN, T_RALLY, T_PREFERENCE and
		// T_LOCATION.
		assertEquals(4, servers.fusion.getTables().size());
		assertEquals("1000", remote("T_TRAIN").get(0).get("counts"));
		assertEquals(49, remote("T_RALLY").size());
		// The rally uuid stored in the preference table is what the second install restores.
		assertTrue(remote("T_PREFERENCE").toString().contains("value=" + settings.getRallyUuid()));

		int kept = record(1700100000000L, 2000);
		int dropped = record(1700200000000L, 3000);
		// New trainings are uploaded only once putTrainingData queues them.
		Synchronizer.getInstance(app).putTrainingData(kept);
		Synchronizer.getInstance(app).putTrainingData(dropped);
		SyncHost.runAll();
		TrainingData local = DietDataOperations.getTrainingData(app, kept);
		assertEquals(1, local.getConFlag());
		// After upload the con flag is 1. The row id is one-based against the remote list, so
		// rowId - 1 indexes it.
		assertEquals("2000", remote("T_TRAIN").get(local.getRowId() - 1).get("counts"));
		assertEquals(3, remote("T_LOCATION").size());
		// Location rows point to their training through parent_rowid.
		assertEquals(String.valueOf(local.getRowId()), remote("T_LOCATION").get(1).get("parent_rowid"));

		local.setCounts(2500);
		db.updateTraining(local);
		Synchronizer.getInstance(app).updateTrainingData(kept);
		Synchronizer.getInstance(app).deleteTrainingData(dropped);
		SyncHost.runAll();
		assertEquals("2500", remote("T_TRAIN").get(1).get("counts"));
		assertEquals(2, remote("T_TRAIN").size());
		// The delete removes the training's remote row and its location row, and the local row is
		// gone after the sync.
		assertEquals(2, remote("T_LOCATION").size());
		assertNull(db.getTrainingDataOrNull(dropped));
		String uuid = settings.getRallyUuid();

		// a second, empty install of the app on another phone with the same account
		Host.newPhone();
		// The fresh phone needs the provider registered again and the same account email before
		// sync can fetch anything.
		Robolectric.setupContentProvider(TrainProvider.class, TrainProvider.AUTHORITY);
		settings.setGoogleEmail(EMAIL);
		turnSyncOn();
		List<TrainingData> history = db.getTrainingDataList(0, 100);
		assertEquals(2, history.size());
		// The history lists newest first: the edited training with 2500 counts, then the first
		// recording.
		assertEquals(2500, history.get(0).getCounts());
		assertEquals(1700000000123L, history.get(1).getStartTime().getTime());
		assertEquals(uuid, settings.getRallyUuid());
		int id = history.get(0).getId();
		// Locations are empty until explicitly fetched for this training.
		assertTrue(db.getLocationData(id).isEmpty());
		Synchronizer.getInstance(app).storeLocationDataListFromRemote(id);
		SyncHost.runAll();
		assertEquals(139.0, db.getLocationData(id).get(0).getLongitude(), 0);
		// The second install reuses the existing tables and creates none.
		assertEquals(4, servers.fusion.getTables().size());
	}
}
