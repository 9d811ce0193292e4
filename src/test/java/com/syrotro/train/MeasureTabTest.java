/*
 * Exercises the Measure tab's rows through their dialogs and checks where each entry lands.
 * Targets go to the measure service and are read back through its IMeasureService binder; edits of
 * a finished training go to the database. The inherited tapRow returns the row's dialog, and enter
 * fills a field in it; advance and fix move the clock and feed GPS fixes so that a target can be
 * crossed. TrainActivity opened with MODE 0 and a stored TRAINING_DATA edits that training, while
 * a plain measureIntent gives the live screen.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.service.IMeasureService;
import com.syrotro.ui.train.TrainActivity;

/**
 * The Measure tab's rows: targets before and during a training, and the edit of a finished
 * training's results. Rows by position for a walk: 3 duration, 4 steps, 5 distance, 6 calories.
 */
public class MeasureTabTest extends TrainingHost {

	@Test
	public void eachTargetDialogReachesTheService() throws Exception {
		// No start is pressed, so these targets are set before any training.
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent());
		IMeasureService binder = Host.measure(service);

		AlertDialog d = tapRow(train, 3);
		TimePicker picker = (TimePicker) d.findViewById(R.id.target_timepicker_dialog_fragment_tp);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		// A duration target (type 0) is held in milliseconds: 1 h 30 min is 5400000.
		assertEquals(0, binder.getTargetType());
		assertEquals(5400000, binder.getTargetValue());
		enter(tapRow(train, 4), R.id.target_float_dialog_fragment_et, "3000");
		assertEquals(1, binder.getTargetType());
		assertEquals(3000, binder.getTargetValue());
		// Distance is typed in km and held in metres, so 2 becomes 2000; steps are held as typed.
		enter(tapRow(train, 5), R.id.target_float_dialog_fragment_et, "2");
		assertEquals(2, binder.getTargetType());
		assertEquals(2000, binder.getTargetValue());
		// in miles 2 km show cut to 1; OK on that unchanged number keeps the 2 km
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_unit_system", "1").commit();
		d = tapRow(train, 5);
		assertEquals("1", ((TextView) d.findViewById(R.id.target_float_dialog_fragment_et)).getText().toString());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		// The stored 2000 m is kept, even though the dialog showed the miles value 1.
		assertEquals(2000, binder.getTargetValue());
		// calories: two of the first food (86 kcal)
		d = tapRow(train, 6);
		((TextView) d.findViewById(R.id.target_calories_dialog_fragment_et)).setText("2");
		// Picking the first food with 2 servings gives 2 x 86 = 172. Idling the looper lets the
		// click's handling finish before the binder is read.
		d.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(3, binder.getTargetType());
		assertEquals(172, binder.getTargetValue());
	}

	@Test
	public void distanceTargetSetMidTrainingIsCrossedOnceOnTheTotal() throws Exception {
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent());
		click(train, R.id.train_activity_button_start);
		fix(35.0, 139.0);
		// A 1 km target is set after start and after the first fix, so the whole distance is
		// counted, not just the part after the target was set.
		enter(tapRow(train, 5), R.id.target_float_dialog_fragment_et, "1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// about 200 m a fix, every 5 s: 5 fixes stay under 1 km, the 6th is over it
		for (int i = 1; i <= 5; i++) {
			advance(5000, false);
			fix(35.0 + i * 0.0018, 139.0);
		}
		// Below the target there is no toast yet and no notification with id 3.
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(nm).getNotification(3));
		for (int i = 6; i <= 7; i++) {
			advance(5000, false);
			fix(35.0 + i * 0.0018, 139.0);
		}
		// After the sixth and seventh fixes exactly one toast has been shown, so the crossing is
		// reported once and not on every later fix.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.message_over_the_target), ShadowToast.getTextOfLatestToast());
		// the platform posts no notification without a small icon
		assertNotEquals(0, shadowOf(nm).getNotification(3).icon);
		ListView list = (ListView) train.get().findViewById(android.R.id.list);
		// The value color of row 5, the distance row just crossed, differs from that of row 6.
		assertNotEquals(valueColor(list, 6), valueColor(list, 5));
	}

	private static int valueColor(ListView list, int row) {
		// The row is built again by the adapter, so it reflects the adapter's current state rather
		// than a view already on screen.
		TextView v = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.control_list_item_value_text);
		return v.getCurrentTextColor();
	}

	@Test
	public void finishedTrainingResultsAreEdited() {
		// A 10-minute walk with 1000 steps, 800 m and no points.
		int id = db.insertTraining(Host.training(1000000, 600000, TrainingData.TYPE_WALK, 1000, 800, 0));
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent().putExtra("MODE", 0)
				.putExtra("TRAINING_DATA", db.getTrainingData(id)));

		// Each OK writes straight to the stored row: 1200 steps, 1.5 km and 75 kcal.
		enter(tapRow(train, 4), R.id.edit_dialog_fragment_edit, "1200");
		enter(tapRow(train, 5), R.id.edit_dialog_fragment_edit, "1.5");
		enter(tapRow(train, 6), R.id.edit_dialog_fragment_edit, "75");
		// an emptied field keeps the stored value
		enter(tapRow(train, 4), R.id.edit_dialog_fragment_edit, "");
		enter(tapRow(train, 5), R.id.edit_dialog_fragment_edit, "");
		TrainingData t = db.getTrainingData(id);
		assertEquals(1200, t.getCounts());
		// 1.5 km is stored as 1500 m.
		assertEquals(1500, t.getDistance());
		assertEquals(75, t.getCalories(), 0);
	}

	@Test
	public void editingAFinishedTrainingLeavesTheMeasuredOneRunning() throws Exception {
		int id = db.insertTraining(Host.training(1000000, 600000, TrainingData.TYPE_WALK, 1000, 800, 0));
		// The live screen starts measuring first; the finished training is then opened in a second
		// screen in MODE 0.
		ActivityController<TrainActivity> measured = Ui.controller(TrainActivity.class, measureIntent());
		click(measured, R.id.train_activity_button_start);
		fix(35.0, 139.0);
		int measuredId = Host.measure(service).getActiveTrainingData().getId();
		ActivityController<TrainActivity> finished = Ui.controller(TrainActivity.class, measureIntent().putExtra("MODE", 0)
				.putExtra("TRAINING_DATA", db.getTrainingData(id)));

		enter(tapRow(finished, 4), R.id.edit_dialog_fragment_edit, "1200");
		enter(tapRow(finished, 5), R.id.edit_dialog_fragment_edit, "1.5");
		enter(tapRow(finished, 6), R.id.edit_dialog_fragment_edit, "75");
		// the next fix adds its 20 m to the measured training, not to the edited one
		advance(5000, false);
		fix(35.00018, 139.0);
		assertEquals(1500, db.getTrainingData(id).getDistance());
		// The 1 m tolerance allows for rounding of the distance between fixes.
		assertEquals(20, db.getTrainingData(measuredId).getDistance(), 1);
	}
}
