/*
 * Runs backup and restore from the preferences screen. setUp points BackupRestore at the database
 * and shared-preferences folders of the test runtime and opens the screen. confirm taps a row and
 * accepts its dialog. The first test saves one training and a user name and backs them up. It then
 * changes both and restores, expecting the backed-up count and name to return. The second test
 * restores with no backup made and expects a failure message that names the backup path.
 */
package com.syrotro.preference;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.preference.BackupRestore;
import com.syrotro.ui.preference.PreferenceBackupRestoreActivity;

/** Backup and restore of the DB and the preferences on external storage. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private Context app;
	private PreferenceBackupRestoreActivity screen;

	@Before
	public void setUp() {
		app = Host.start();
		// On the phone the app's files are under /data/data/com.syrotro; Robolectric keeps them elsewhere.
		BackupRestore.DATABASE_DIR = app.getDatabasePath(DietDbHelper.DATABASE_NAME).getParent() + "/";
		// Both folders are set before the screen opens, so backup and restore work on the files
		// this runtime actually uses.
		BackupRestore.PREFS_DIR = app.getApplicationInfo().dataDir + "/shared_prefs/";
		screen = open(PreferenceBackupRestoreActivity.class);
	}

	private void confirm(String key) {
		tap(screen, key);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static int trainings(DietDbHelper db) {
		// Counts trainings through getTrainingDataList(0, 100); these tests never save more than
		// two.
		return db.getTrainingDataList(0, 100).size();
	}

	@Test
	public void restoreBringsBackTheBackedUpDbAndPreferences() throws Exception {
		String path = BackupRestore.backupPath();
		assertEquals(String.format(screen.getString(R.string.preference_summary_backup), path),
				summary(screen, "pref_key_backup"));
		DietDbHelper db = new DietDbHelper(app);
		TrainingData training = Host.training(System.currentTimeMillis(), 0, TrainingData.TYPE_WALK, 0, 0, 0);
		db.insertTraining(training);
		GeneralSettings.getInstance(app).setRallyUserName("before");

		confirm("pref_key_backup");
		assertEquals(String.format(screen.getString(R.string.message_backup_finish), path), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path, "diet.db").isFile());

		// The same training goes in again after the backup, so the restore must bring the count
		// from 2 back to 1.
		db.insertTraining(training);
		GeneralSettings.getInstance(app).setRallyUserName("after");
		assertEquals(2, trainings(db));

		confirm("pref_key_restore");
		assertEquals(String.format(screen.getString(R.string.message_restore_finish), path), ShadowToast.getTextOfLatestToast());
		assertEquals(1, trainings(db));
		// Reads the preferences file from disk instead of going through GeneralSettings, so the
		// check sees what the restore wrote.
		String prefs = new String(Files.readAllBytes(new File(BackupRestore.PREFS_DIR, BackupRestore.PREFS_FILE).toPath()), "UTF-8");
		assertTrue(prefs, prefs.contains(">before<"));
	}

	@Test
	public void restoreWithoutABackupFailsAndSaysWhere() {
		confirm("pref_key_restore");
		assertEquals(String.format(screen.getString(R.string.message_restore_fail), BackupRestore.backupPath()),
				ShadowToast.getTextOfLatestToast());
	}
}
