/*
 * Opens each settings screen with the shared Ui helpers. It checks that rows start the expected
 * activities, show dialogs, store values in GeneralSettings and update their summaries. setUp
 * starts MeasureService first, so each screen finds the service and the same settings instance the
 * assertions read. started taps a row and returns the next activity the screen launched. Some
 * tests store strings before open, because the screens read them when built. One example is the
 * unit system that switches lengths to feet and distances to miles.
 */
package com.syrotro.preference;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotro.R;
import com.syrotro.examples.Host;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.preference.*;

import selrenor.libandrotranslation.TranslationListActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

/** Each settings screen opens, its rows act and their values are stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private MeasureService service;
	private GeneralSettings settings;

	@Before
	public void setUp() {
		// Host.start returns the running MeasureService, which also serves as the context for
		// settings and sensors.
		service = Host.start();
		settings = GeneralSettings.getInstance(service);
	}

	private static Intent started(PreferenceActivity screen, String key) {
		tap(screen, key);
		// Gives null if the tap launched nothing; each call consumes one launch, so a later call
		// sees the next one.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void topRowsOpenTheSubScreensLinksAndAbout() {
		PreferenceTopActivity top = open(PreferenceTopActivity.class);
		String[] keys = { "pref_key_measure", "pref_key_notify", "pref_key_rally", "pref_key_sync_export",
				"pref_key_backup_restore", "pref_key_pebble_top", "pref_key_open_source_license" };
		Class<?>[] screens = { PreferenceMeasureActivity.class, PreferenceNotifyActivity.class, PreferenceRallyActivity.class,
				PreferenceSyncExportActivity.class, PreferenceBackupRestoreActivity.class, PreferencePebbleActivity.class,
				PreferenceLicenseActivity.class };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(screens[i].getName(), started(top, keys[i]).getComponent().getClassName());
			// Each sub-screen is also built, so a screen that fails to open fails this test.
			open(screens[i].asSubclass(Activity.class));
		}
		assertEquals("market://details?id=com.syrotro", started(top, "pref_key_google_play").getDataString());
		assertEquals(top.getString(R.string.no_i18n_privacy_policy_url), started(top, "pref_key_privacy_policy").getDataString());
		Intent translate = started(top, "pref_key_translate");
		assertEquals(top.getString(R.string.no_i18n_app_name), translate.getStringExtra("INTENT_EXTRA_MAIL_APPNAME"));
		// Resource strings named no_i18n followed by anything are left out of translation.
		assertTrue(translate.getStringArrayListExtra("INTENT_EXTRA_IGNORE_PATTERNS").contains("no_i18n.+"));
		// Builds the translation screen from this intent to show that its extras are enough to
		// start it.
		Robolectric.buildActivity(TranslationListActivity.class, translate).setup();
		tap(top, "pref_key_about");
		// The about dialog's title joins the app name and the version name with a space.
		assertEquals(top.getString(R.string.no_i18n_app_name) + " 1.0", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void licenceRowsComeFromTheArraysAndATapOpensTheUrl() {
		PreferenceLicenseActivity licences = open(PreferenceLicenseActivity.class);
		ListView list = licences.getListView();
		assertEquals(licences.getResources().getStringArray(R.array.license_titles).length, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		assertEquals(licences.getResources().getStringArray(R.array.license_descript)[2],
				shadowOf(licences).getNextStartedActivity().getDataString());
	}

	@Test
	public void themeChangeAsksForARestartAndUnitSystemShowsItsSummary() {
		PreferenceTopActivity top = open(PreferenceTopActivity.class);
		tap(top, "pref_key_screen_theme");
		// The third entry of the theme list is the dark theme, and changing it raises a restart
		// prompt.
		choose(2);
		assertEquals(R.style.DietDark, settings.getScreenThemeRid());
		assertEquals(top.getString(R.string.message_confirm_restart), message());
		// The restart prompt is dismissed with its negative button so the next row's dialog can
		// open.
		press(BUTTON_NEGATIVE);
		tap(top, "pref_key_unit_system");
		choose(1);
		// Entry 1 is US units, and its label becomes the row's summary.
		assertEquals(1, settings.getUnitSystem());
		assertEquals(top.getString(R.string.list_item_unit_system_us), summary(top, "pref_key_unit_system"));
	}

	@Test
	public void measureModeStepLengthGpsFilterAndAutoStopAreStored() {
		// Stored before open: with unit system 1 the screen shows step length in feet.
		settings.setString("pref_key_unit_system", "1");
		PreferenceMeasureActivity screen = open(PreferenceMeasureActivity.class);
		// walking or running with ANT+ support: the three phone modes and the sensor mode
		assertEquals(4, ((ListPreference) pref(screen, "pref_key_measure_mode")).getEntries().length);
		tap(screen, "pref_key_measure_mode");
		// Mode 3, the sensor mode, does not use step length, so that row is disabled.
		choose(3);
		assertFalse(pref(screen, "pref_key_step_length_f").isEnabled());
		tap(screen, "pref_key_measure_mode");
		choose(2);
		// Mode 2 is MEASURE_MODE_LEN_PEDO, which uses step length, so the row is enabled again.
		assertEquals(GeneralSettings.MEASURE_MODE_LEN_PEDO, settings.getMeasureMode());
		assertTrue(pref(screen, "pref_key_step_length_f").isEnabled());

		// shown in feet, stored in cm
		tap(screen, "pref_key_step_length_f");
		// The stored centimetres appear converted to feet with two decimals.
		assertEquals("2.30", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		enter("2.5");
		// 2.5 ft times 30.48 cm per foot gives the stored 76.2 cm.
		assertEquals(76.2f, settings.getStepLength(), 0.01f);
		// The summary keeps the text as typed, 2.5 rather than 2.50, with the unit after it.
		assertEquals("2.5(ft)", summary(screen, "pref_key_step_length_f"));

		tap(screen, "pref_key_gps_accuracy_filter_m");
		((EditTextPreference) pref(screen, "pref_key_gps_accuracy_filter_m")).getEditText().setText("30");
		press(BUTTON_POSITIVE);
		// The text 30 is stored as a number and echoed back as the summary.
		assertEquals(30, settings.getGpsAccuracyFilterM());
		assertEquals("30", summary(screen, "pref_key_gps_accuracy_filter_m"));

		tap(screen, "pref_key_autostop_when_low_battery");
		// A single tap turns the stored flag off and shows a message that explains the setting.
		assertFalse(settings.getAutoStop());
		assertEquals(screen.getString(R.string.preference_summary_autostop_when_low_battery), message());
	}

	@Test
	public void swimmingOffersOnlyGps() {
		// With type T2 and mode 2 stored, opening the screen leaves one mode in the list and
		// resets the stored mode to 0.
		settings.setTrainingType("T2");
		settings.setString("pref_key_measure_mode", "2");
		PreferenceMeasureActivity screen = open(PreferenceMeasureActivity.class);
		assertEquals(1, ((ListPreference) pref(screen, "pref_key_measure_mode")).getEntries().length);
		assertEquals(0, settings.getMeasureMode());
	}

	@Test
	public void calibrationStoresTheMeanOfFiveSecondsOfSamples() {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so calibration has a sensor to listen to.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(acc);
		PreferenceMeasureActivity screen = open(PreferenceMeasureActivity.class);
		tap(screen, "pref_key_calibration_acc");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9 }).build());
		// Four seconds in, the calibration dialog is still up; the fifth second ends the sampling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The two samples have magnitudes 9 and 5 (a 3-4-5 triangle), and their mean, 7, is what
		// gets stored.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 3, 4 }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(7f, settings.getCalibrationAcc(), 0.001f);
		assertEquals(screen.getString(R.string.message_finish_calibration), ShadowToast.getTextOfLatestToast());
		// No listener remains on the sensor manager once calibration ends.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void antScreenStoresHrmClearsSensorIdsAndStoresTheWheel() {
		// A stored HRM sensor id that the ANT screen shows as its summary.
		settings.setSensorIdHrm((short) 1234);
		PreferenceMeasureActivity measure = open(PreferenceMeasureActivity.class);
		assertEquals(PreferenceAntActivity.class.getName(), started(measure, "pref_key_category_ant").getComponent().getClassName());
		PreferenceAntActivity ant = open(PreferenceAntActivity.class);
		tap(ant, "pref_key_use_hrm");
		assertTrue(settings.getUseHrm());
		assertEquals("1234", summary(ant, "pref_key_sensor_id_hrm"));
		tap(ant, "pref_key_sensor_id_hrm");
		press(BUTTON_POSITIVE);
		// Accepting the id dialog clears the id: it becomes null and the summary empty.
		assertNull(settings.getSensorIdHrm());
		assertEquals("", summary(ant, "pref_key_sensor_id_hrm"));
		tap(ant, "pref_key_wheel_circumference_f");
		enter("2.1");
		assertEquals(2.1f, settings.getWheelCircumference(), 0.001f);
		// 2.1 is stored as given and shown with two decimals, 2.10.
		assertEquals("2.10", summary(ant, "pref_key_wheel_circumference_f"));
	}

	@Test
	public void itemsAreLockedWhileATrainingRuns() throws Exception {
		PreferenceMeasureActivity measure = open(PreferenceMeasureActivity.class);
		PreferenceAntActivity ant = open(PreferenceAntActivity.class);
		PreferenceSyncExportActivity sync = open(PreferenceSyncExportActivity.class);
		PreferenceBackupRestoreActivity backup = open(PreferenceBackupRestoreActivity.class);
		assertTrue(pref(measure, "pref_key_measure_mode").isEnabled());
		Host.measure(service).startMeasure();
		// idle lets the open screens receive the start before their rows are checked.
		idle();
		for (String key : new String[] { "pref_key_measure_mode", "pref_key_step_length_f", "use_orientation", "key_interval",
				"pref_key_calibration_acc" }) {
			assertFalse(key, pref(measure, key).isEnabled());
		}
		assertFalse(pref(ant, "pref_key_use_hrm").isEnabled());
		assertFalse(pref(sync, "pref_key_save_acc_sdcard").isEnabled());
		// backup and restore are refused: the rows do not react
		tap(backup, "pref_key_backup");
		tap(backup, "pref_key_restore");
		// Neither row opens a confirm dialog while recording.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void notifyIntervalInMilesAndTypeShowTheirSummaries() {
		settings.setString("pref_key_unit_system", "1");
		PreferenceNotifyActivity screen = open(PreferenceNotifyActivity.class);
		tap(screen, "pref_key_notify_distance_interval");
		// Under US units the fourth entry reads 5 miles; choosing it stores the string 5.
		assertEquals("5 miles", shadowOf(dialog()).getItems()[3].toString());
		choose(3);
		assertEquals("5", settings.getNotifyDistanceInterval());
		assertEquals("5mile", summary(screen, "pref_key_notify_distance_interval"));
		tap(screen, "pref_key_notify_distance_type");
		choose(1);
		assertEquals(1, settings.getNotifyDistanceType());
		assertEquals("Lap time", summary(screen, "pref_key_notify_distance_type"));
	}

	@Test
	public void rallyNicknameChoiceTwitterAndFacebookAreStored() {
		PreferenceRallyActivity screen = open(PreferenceRallyActivity.class);
		tap(screen, "pref_key_rally_uname");
		((EditTextPreference) pref(screen, "pref_key_rally_uname")).getEditText().setText(new String(new char[60]).replace('\0', 'n'));
		// The 60-character name is cut to 50 when stored.
		press(BUTTON_POSITIVE);
		assertEquals(50, settings.getRallyUserName().length());
		assertEquals(screen.getString(R.string.rally_name_honshu), summary(screen, "select_rally"));
		tap(screen, "select_rally");
		choose(1);
		// List entry 1 maps to rally id 6, so the list position and the stored id differ.
		assertEquals(6, settings.getRallyId("R0"));
		assertEquals(screen.getString(R.string.rally_name_usa), summary(screen, "select_rally"));
		tap(screen, "pref_key_rally_twitter");
		((EditText) dialog().findViewById(R.id.twitter_account_dialog_twitter)).setText(" runner ");
		press(BUTTON_POSITIVE);
		// The spaces around the typed name are trimmed before it is stored.
		assertEquals("runner", settings.getRallyTwitter());
		tap(screen, "pref_key_facebook_username");
		((EditText) dialog().findViewById(R.id.facebook_account_dialog_facebook)).setText("walker");
		press(BUTTON_POSITIVE);
		assertEquals("walker", settings.getRallyFacebookUserName());
	}

	@Test
	public void pebbleRowsOpenTheirStoreLinks() {
		PreferencePebbleActivity screen = open(PreferencePebbleActivity.class);
		assertEquals("market://details?id=com.getpebble.android", started(screen, "pref_key_install_pebble").getDataString());
		// Only the scheme of the watch app link is checked.
		assertEquals("http", started(screen, "pref_key_install_watchapp").getData().getScheme());
	}
}
