/*
 * Exercises the Sync/Export screen with one test account that SyncHost adds with a token; setUp
 * also sets a second token type for it. The first test picks the account, turns sync on and
 * accepts, and sees one initialize sync requested. It then sends a failure progress broadcast and
 * checks that sync is switched off and that declining afterwards requests nothing more. The other
 * tests cover the export switches, the Calendar sign-in failure toast and the sample text of the
 * share schedule. They also check that clearing the app's folder deletes it and reports its path.
 */
package com.syrotro.preference;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;

import com.syrotro.R;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.examples.Host;
import com.syrotro.provider.TrainProvider;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.sync.SyncAdapter;
import com.syrotro.sync.SyncHost;
import com.syrotro.ui.preference.PreferenceSyncExportActivity;

/** Sync/Export: the account, sync sign-in and first sync, exports, sharing, the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class SyncExportScreenTest {

	private static final String AUTHORITY = TrainProvider.AUTHORITY;
	/**
	 * Its token is the one stored as the access token once sync is accepted.
	 */
	private final Account account = SyncHost.addAccount("runner@example.com", "ft-token");
	private GeneralSettings settings;
	private PreferenceSyncExportActivity screen;

	@Before
	public void setUp() {
		MeasureService service = Host.start();
		settings = GeneralSettings.getInstance(service);
		AccountManager accounts = AccountManager.get(service);
		shadowOf(accounts).addAuthenticator("com.google");
		// Sets the writely token only; the export test relies on there being no Calendar token.
		accounts.setAuthToken(account, "writely", "docs-token");
		screen = open(PreferenceSyncExportActivity.class);
	}

	@Test
	public void failedOrDeclinedSyncIsTurnedOff() {
		// the account chosen, sync turned on and accepted: the first sync starts
		assertFalse(pref(screen, "pref_key_use_sync").isEnabled());
		// Entry 0 is the account added above, as the stored e-mail and summary show.
		tap(screen, "google_docs_account");
		choose(0);
		assertEquals(account.name, settings.getGoogleEmail());
		assertEquals(account.name, summary(screen, "google_docs_account"));
		tap(screen, "pref_key_use_sync");
		assertEquals(screen.getString(R.string.message_connect_on_description), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ft-token", settings.getGoogleOAuth2AccessToken());
		ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, AUTHORITY);
		// Accepting requests exactly one sync, with the initialize work type in its extras.
		assertEquals(1, sync.syncRequests);
		assertEquals(SyncAdapter.WORKTYPE_INITIALIZE_SYNC, sync.syncExtras.getInt(SyncAdapter.KEY_WORK_TYPE));
		// A dialog still showing means the screen is waiting for the first sync's result.
		assertTrue(dialog().isShowing());
		// the first sync fails
		screen.sendBroadcast(SyncProgressReceiver.getProgressIntent(3, SyncProgressReceiver.TARGET_INITIALIZE, 0, 0));
		// idle delivers the broadcast to the screen's receiver before the message is read.
		idle();
		assertEquals(screen.getString(R.string.message_connect_error_description), message());
		assertFalse(settings.getUseSync());
		press(DialogInterface.BUTTON_POSITIVE);
		tap(screen, "pref_key_use_sync");
		// Declining the connect prompt leaves sync off, and the request count stays at one.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(settings.getUseSync());
		assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
	}

	@Test
	public void exportSwitchesSignInAndShareSwitchesShowTheSample() {
		settings.setString("google_docs_account", account.name);
		// Reopened after the account is stored, so the export rows read it when they are built.
		screen = open(PreferenceSyncExportActivity.class);
		tap(screen, "send_google_docs");
		assertTrue(settings.getSendGoogleDocs());
		// Turning this switch on shows no toast.
		assertNull(ShadowToast.getLatestToast());
		// no Calendar token: the sign-in fails with its message
		tap(screen, "pref_key_save_as_calendar");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(screen.getString(R.string.upload_result_login_fail)));

		// The schedule row is disabled until the send switch is on.
		assertFalse(pref(screen, "send_duration").isEnabled());
		tap(screen, "send");
		assertTrue(settings.getSend());
		tap(screen, "send_duration");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.schedule_title) + " "
				+ screen.getString(R.string.sample_training_data_minute) + " " + screen.getString(R.string.sample_rally_data)));
	}

	@Test
	public void clearingTheFolderDeletesItAndSaysWhere() throws Exception {
		// the folder the screen names
		File dir = new File(summary(screen, "pref_key_save_acc_sdcard"));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "acc.csv"));
		// 4096 zero bytes make the folder size read exactly 4 KB.
		out.write(new byte[4096]);
		out.close();
		// Reopened so the size summary is computed after the file exists.
		screen = open(PreferenceSyncExportActivity.class);
		assertTrue(summary(screen, "pref_key_clear_sdcard").startsWith("size : 4 KB"));
		tap(screen, "pref_key_clear_sdcard");
		assertFalse(dir.exists());
		assertEquals(screen.getString(R.string.message_delete_file) + "[" + summary(screen, "pref_key_save_acc_sdcard") + "]", ShadowToast.getTextOfLatestToast());
		// After the deletion, the size summary is empty.
		assertEquals("", summary(screen, "pref_key_clear_sdcard"));
	}
}
