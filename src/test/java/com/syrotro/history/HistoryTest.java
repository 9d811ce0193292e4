/*
 * Drives the home screen's history, its setup, the training screen and the weight screen through
 * Robolectric activities. Each test stores trainings through DietDbHelper and then opens screens,
 * taps rows, menus and dialog buttons, and checks list rows, chart series, stored settings and the
 * database. Host.start runs before each test. home() marks the app as initialized so that the list
 * opens directly; the first test leaves the flag unset so that the setup screen starts. Results
 * that screens return are delivered by hand with receiveResult, then the looper is idled so that
 * the list reloads.
 */
package com.syrotro.history;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.settings.Define;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.ui.history.HistoryChartView;
import com.syrotro.ui.initialize.InitializeActivity;
import com.syrotro.ui.train.TrainActivity;
import com.syrotro.ui.weight.SimpleWeightActivity;

/**
 * The home screen's history as a user drives it, on trainings stored through DietDbHelper with
 * sync off: first run, the paged list, a stored training opened, the chart, delete and delete all,
 * and the weight screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * These fields are built once per test instance and share the application of the test run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final GeneralSettings settings = GeneralSettings.getInstance(app);
	private final DietDbHelper db = new DietDbHelper(app);

	@Before
	public void platform() {
		Host.start();
	}

	@Test
	public void firstRunCompletesAndTheListShowsAStoredTraining() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("runner@example.com", "com.google"));
		// The app is not initialized yet, so the home screen starts InitializeActivity for a
		// result.
		HistoryActivity home = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		Intent setup = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(InitializeActivity.class.getName(), setup.getComponent().getClassName());
		ActivityController<InitializeActivity> init = Robolectric.buildActivity(InitializeActivity.class, setup).setup();
		InitializeActivity screen = init.get();
		View weightStep = screen.findViewById(R.id.activity_stack_container);
		// The first step takes the weight text and its button moves to the next step.
		find(weightStep, EditText.class).setText("64.5");
		find(weightStep, Button.class).performClick();
		idle();
		// The two list choices and the name entered in the dialog give the settings asserted
		// below.
		pick((ListView) screen.findViewById(R.id.list), 1);
		screen.findViewById(R.id.next).performClick();
		idle();
		pick((ListView) screen.findViewById(R.id.list), 1);
		screen.findViewById(R.id.next).performClick();
		idle();
		find(dialog().getWindow().getDecorView(), EditText.class).setText("runner");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// The setup activity is taken through the rest of its life cycle after it has finished.
		init.pause().stop().destroy();
		assertTrue(settings.isInitialized());
		assertEquals("64.5 runner@example.com true false runner", settings.getWeight() + " " + settings.getGoogleEmail()
				+ " " + settings.getSendGoogleDocs() + " " + settings.getUseSync() + " " + settings.getRallyUserName());

		// stored while the setup ran: the setup's result reloads the list
		store(at(2014, 5, 13, 16), 0, 1234, 2500);
		shadowOf(home).receiveResult(setup, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("1234", text((ViewGroup) list(home).getChildAt(0), R.id.train_list_item_count_text));
	}

	@Test
	public void listPagesAHundredAtATimeAndShowsEachRow() {
		// The oldest training, of type 4, is stored first so that it lands on the second page.
		store(at(2013, 1, 1, 9), 4, 999, 8000);
		for (int i = 1; i <= 100; i++) {
			// Calendar is lenient, so January day 100 rolls over to April 10 (31 + 28 + 31 = 90
			// days before it).
			store(at(2014, 1, i, 9), 0, i, 1000 + i);
		}
		ListView list = list(home());
		// One page holds 100 rows, and the newest is on top.
		assertEquals(100, list.getCount());
		ViewGroup top = (ViewGroup) list.getChildAt(0);
		assertEquals("2014/04/10", text(top, R.id.train_list_item_date_text));
		assertEquals("09:00", text(top, R.id.train_list_item_start_time_text));
		assertEquals("00:30:00", text(top, R.id.train_list_item_timespan_text));
		assertEquals("100", text(top, R.id.train_list_item_count_text));
		// 1000 + 100 metres is shown as "1.10".
		assertEquals("1.10", text(top, R.id.train_list_item_distance_text));
		assertEquals(R.drawable.walk, icon(top, R.id.train_list_item_type_image));

		// Selecting the last row loads the next page, which holds the one oldest training.
		list.setSelection(99);
		idle();
		assertEquals(101, list.getCount());
		list.setSelection(100);
		idle();
		// Child views are indexed from the first visible position, not from the top of the list.
		ViewGroup bicycle = (ViewGroup) list.getChildAt(100 - list.getFirstVisiblePosition());
		assertEquals(R.drawable.bicycle, icon(bicycle, R.id.train_list_item_type_image));
		// The type 4 row shows no step count even though 999 steps were stored.
		assertEquals("", text(bicycle, R.id.train_list_item_count_text));
	}

	@Test
	public void aTapOpensTheStoredTrainingWithItsPointsAndItsResultUpdatesTheRow() {
		int id = store(at(2014, 5, 13, 16), 0, 1234, 2500);
		HistoryActivity home = home();
		ListView list = list(home);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(TrainActivity.class.getName(), open.getComponent().getClassName());
		// MODE 0 is the value the list sends when it opens a stored training.
		assertEquals(0, open.getIntExtra("MODE", -1));
		TrainActivity train = Robolectric.buildActivity(TrainActivity.class, open).setup().get();
		idle();
		assertEquals(id, train.getTrainingData().getId());
		assertEquals(1234, train.getTrainingData().getCounts());
		// Two points, as store() creates them.
		assertEquals(2, train.getTrainingData().getLocations().size());

		TrainingData edited = db.getTrainingData(id);
		edited.setCounts(1300);
		// Edited in the database before the result arrives, so the reloaded row shows the new
		// count.
		db.updateTraining(edited);
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("RESULT_KEY_CONTROL_ACTIVITY", id));
		idle();
		assertEquals("1300", text((ViewGroup) list.getChildAt(0), R.id.train_list_item_count_text));
	}

	@Test
	public void theChartSumsPerDayMonthAndYearAndItsDialogsSaveTheirChoices() throws Exception {
		// Per day, newest first: May 20 has 300 steps, May 13 has 500 + 1000 = 1500 and Jan 10 has
		// 200.
		store(at(2014, 5, 20, 9), 0, 300, 500);
		store(at(2014, 5, 13, 18), 0, 500, 1000);
		store(at(2014, 5, 13, 10), 0, 1000, 2000);
		store(at(2014, 1, 10, 9), 0, 200, 500);
		HistoryActivity home = home();
		menu(home, Define.MENU_SELECT_TOGGLE);
		HistoryChartView chart = (HistoryChartView) home.findViewById(R.id.history_graph_fragment_chart);
		assertEquals("[300.0, 1500.0, 200.0]", ys(chart, "key_steps"));
		// 1000 + 2000 m on May 13 gives 3.0 km; 30-minute trainings give 30 and 60 minutes.
		assertEquals("[0.5, 3.0, 0.5]", ys(chart, "key_distance"));
		assertEquals("[30.0, 60.0, 30.0]", ys(chart, "key_duration"));

		menu(home, Define.MENU_SELECT_SUMMARY);
		choose(1);
		assertEquals(ChartDataSet.XAxisType.MONTH, settings.getHistorySummary());
		// By month: May is 300 + 1500 = 1800 and January is 200; by year everything sums to 2000.
		assertEquals("[1800.0, 200.0]", ys(chart, "key_steps"));
		menu(home, Define.MENU_SELECT_SUMMARY);
		choose(2);
		assertEquals("[2000.0]", ys(chart, "key_steps"));

		menu(home, Define.MENU_SELECT_LEGEND);
		// Choice 0 unticks the steps series, which is then dropped from the chart; distance for
		// the year is 0.5 + 1 + 2 + 0.5 = 4.0.
		choose(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(settings.getShowHistoryCounts());
		assertNull(ys(chart, "key_steps"));
		assertEquals("[4.0]", ys(chart, "key_distance"));

		menu(home, Define.MENU_SELECT_TOGGLE);
		assertNull(home.findViewById(R.id.history_graph_fragment_chart));
		// back on the list, a long press on its "Loading..." row opens nothing
		ListView rows = list(home);
		// After four rows, the "Loading..." footer sits at position 4.
		assertEquals(1, rows.getFooterViewsCount());
		// The listener consumes the long press but opens no dialog fragment.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4));
		assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void deleteAsksFirstThenRemovesOneAndDeleteAllRemovesEvery() {
		store(at(2014, 5, 12, 9), 0, 100, 100);
		int newest = store(at(2014, 5, 13, 16), 0, 200, 200);
		HistoryActivity home = home();
		ListView list = list(home);
		String title = db.getTrainingData(newest).getTitleString(home);

		// History menu item 7 is delete; its dialog is confirmed before anything is removed.
		historyMenu(home, 7);
		AlertDialog confirm = dialog();
		// the message names the training
		assertTrue(shadowOf(confirm).getMessage().toString().contains(title));
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button keeps both trainings.
		assertEquals(2, db.getTrainingDataList(0, 100).size());
		historyMenu(home, 7);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(db.getTrainingDataOrNull(newest));
		// With the newest gone, the older training with 100 steps moves to the top row.
		assertEquals("100", text((ViewGroup) list.getChildAt(0), R.id.train_list_item_count_text));

		// sync on, but its Google account is gone from the phone: nothing is deleted, the row stays
		settings.setGoogleEmail("gone@example.com");
		settings.setUseSync(true);
		menu(home, Define.MENU_DELETE_ALL);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db.getTrainingDataList(0, 100).size());
		// Adapter rows without the footer, so the list matches the one training still in the
		// database.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		// With sync off, delete all removes every training and shows the finish toast.
		settings.setUseSync(false);
		menu(home, Define.MENU_DELETE_ALL);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, db.getTrainingDataList(0, 100).size());
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(home.getString(R.string.message_delete_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weightFromTheHomeScreenIsEnteredInPoundsAndSavedInKg() {
		// the US unit system, as the settings screen stores it
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_unit_system", "1").commit();
		HistoryActivity home = home();
		home.findViewById(R.id.history_activity_btn_weight).performClick();
		SimpleWeightActivity screen = Robolectric.buildActivity(SimpleWeightActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		EditText weight = (EditText) screen.findViewById(R.id.edit_weight);
		assertEquals("154.3", weight.getText().toString());
		// An empty field, a unit suffix and a letter O in place of a zero are each refused, and
		// the screen stays open.
		for (String refused : new String[] { "", "70kg", "7O" }) {
			weight.setText(refused);
			screen.findViewById(R.id.btn_save).performClick();
			assertFalse(screen.isFinishing());
		}
		weight.setText("176.4");
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// 176.4 lb is saved as exactly 80.0 kg; the check allows no tolerance.
		assertEquals(80.0f, settings.getWeight(), 0);

		// BodyRecorder is absent: its button offers the store
		screen.findViewById(R.id.btn_body_recorder).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the BodyRecorder store page.
		assertEquals("market://details?id=com.syrotro.bodyrecorder", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void theMeasureTabsWeightRowHandsOffToBodyRecorderWhenInstalled() {
		PackageInfo bodyRecorder = new PackageInfo();
		bodyRecorder.packageName = "com.syrotro.bodyrecorder";
		// Installing this package makes SimpleWeightActivity hand the entry over to BodyRecorder.
		shadowOf(app.getPackageManager()).installPackage(bodyRecorder);
		HistoryActivity home = home();
		home.findViewById(R.id.history_activity_btn_start).performClick();
		TrainActivity train = Robolectric.buildActivity(TrainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		// The first ListView in the pager; its row 0 is the weight row.
		ListView rows = find(train.findViewById(R.id.train_activity_pager), ListView.class);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent weight = shadowOf(train).getNextStartedActivity();
		assertEquals(SimpleWeightActivity.class.getName(), weight.getComponent().getClassName());
		SimpleWeightActivity screen = Robolectric.buildActivity(SimpleWeightActivity.class, weight).setup().get();
		// SimpleWeightActivity starts BodyRecorder's weight screen on its own, with no tap.
		Intent other = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.syrotro.bodyrecorder.ui.weight.WeightActivity", other.getComponent().getClassName());
		// The weight arrives under key_weight, and the screen then finishes with RESULT_OK.
		shadowOf(screen).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("key_weight", 80.5f));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(train).receiveResult(weight, Activity.RESULT_OK, null);
		idle();
		// The row shows 80.5 even though the result passed to TrainActivity carries no data.
		assertEquals("80.5", text((ViewGroup) rows.getChildAt(0), R.id.control_list_item_status_weight));
	}

	// ------------------------------------------------------------------ helpers

	private static Date at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes the minutes, seconds and milliseconds before the set.
		c.clear();
		// Calendar months start at 0, so month 5 becomes index 4, which is May.
		c.set(year, month - 1, day, hour, 0);
		return c.getTime();
	}

	/** A finished 30-minute training with two points, stored through the app's DB helper. */
	private int store(Date start, int type, int steps, int metres) {
		// 1800000 ms is 30 minutes; returns the id the insert assigned.
		return db.insertTraining(Host.training(start.getTime(), 1800000L, type, steps, metres, 2));
	}

	private HistoryActivity home() {
		// Skips the setup screen, which the first test shows when this flag is unset.
		settings.setInitialized(true);
		return open(HistoryActivity.class);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Picks a row of a list on the screen. */
	private static void pick(ListView rows, int row) {
		// The position and the id passed are both the row index.
		rows.performItemClick(rows.getChildAt(row), row, row);
		idle();
	}

	private static String text(ViewGroup row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(ViewGroup row, int id) {
		// The drawable resource the icon was created from, compared against R.drawable values.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The y values of one series of the chart, or null when the series is not shown. */
	private static String ys(HistoryChartView chart, String key) {
		// Calls the chart's private getDataSets through reflection; a series that is not shown has
		// no key in the map.
		TreeMap<String, ChartDataSet> sets = ReflectionHelpers.callInstanceMethod(chart, "getDataSets");
		if (!sets.containsKey(key)) {
			return null;
		}
		ArrayList<Float> ys = new ArrayList<Float>();
		for (PointF p : sets.get(key).getValues()) {
			// Rounds to two decimals, so 0.49999 becomes 0.5 and the lists compare exactly.
			ys.add(Math.round(p.y * 100) / 100f);
		}
		return ys.toString();
	}

	/**
	 * Depth-first search: returns v itself if it matches, otherwise the first match in child
	 * order, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
