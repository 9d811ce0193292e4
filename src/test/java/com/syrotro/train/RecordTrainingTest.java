/*
 * Records trainings through the real screens with made-up fixes and accelerometer steps, then
 * checks the stored training, its points, the notifications and the result sent home. Each test
 * opens TrainActivity, either from HistoryActivity's start button or directly with measureIntent.
 * It reads training 1 and its last point from the database. advance moves the clock, with true
 * where steps are walked, and fix feeds a GPS location whose distances the test sums itself.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.examples.Ui;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.ui.train.TrainActivity;

/**
 * Recording a training with made-up GPS fixes and accelerometer samples, the training type
 * menu and the low-battery pause.
 */
public class RecordTrainingTest extends TrainingHost {

	@Test
	public void startPauseRestartStopFromTheHomeScreen() throws Exception {
		ActivityController<HistoryActivity> home = Robolectric.buildActivity(HistoryActivity.class).setup();
		click(home, R.id.history_activity_btn_start);
		// Robolectric records the intent but does not launch the activity, so it is replayed into
		// a new controller.
		ShadowActivity.IntentForResult opened = shadowOf(home.get()).getNextStartedActivityForResult();
		// Home is paused and stopped, as it would be behind the training screen. It is started and
		// resumed again once the result is delivered.
		home.pause().stop();
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, opened.intent);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		long started = SystemClock.uptimeMillis();
		click(train, R.id.train_activity_button_start);
		// While measuring, notification 0 is ongoing.
		assertTrue((shadowOf(nm).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// 10 s walking, two steps a second, a fix every 5 s about 20 m apart
		Location a = fix(35.0, 139.0);
		advance(5000, true);
		Location b = fix(35.00018, 139.0);
		advance(5000, true);
		Location c = fix(35.00036, 139.0);
		// Each leg is cut to whole metres before summing, and the stored distance must equal that
		// sum exactly.
		int distance = (int) b.distanceTo(a) + (int) c.distanceTo(b);
		long measured = SystemClock.uptimeMillis() - started;
		click(train, R.id.train_activity_button_pause);
		// Pausing writes a point of type 99.
		assertEquals(99, db.getLastLocation(1).getTrainType());
		// A paused minute, which must be left out of the time span.
		advance(60000, false);
		long restarted = SystemClock.uptimeMillis();
		click(train, R.id.train_activity_button_restart);
		// the first fix after the pause is 1 km away: that gap is not counted
		Location d = fix(35.01, 139.0);
		advance(2000, false);
		Location e = fix(35.01018, 139.0);
		// Only the d to e leg is added; the jump from c to d is not.
		distance += (int) e.distanceTo(d);
		measured += SystemClock.uptimeMillis() - restarted;
		click(train, R.id.train_activity_button_stop);

		TrainingData t = db.getTrainingData(1);
		assertEquals(0, t.getStatus());
		assertFalse(t.getEndTime().before(t.getStartTime()));
		assertEquals(distance, t.getDistance());
		assertEquals(20, t.getCounts(), 1);
		assertEquals(6, t.getLocations().size());
		// Point 1 is b: about 20 m over 5 s, so about 4 m/s.
		assertEquals(20f / 5, t.getLocations().get(1).getSpeed(), 0.5f);
		// the pause is left out; each stretch ends up to one tick short
		assertTrue(t.getTimeSpan() <= measured && t.getTimeSpan() > measured - 2200);
		// weight 60 kg x hours x 3 METs (walk), from the span one tick before
		assertEquals(60 * 3 * t.getTimeSpan() / 3600000f, train.get().getTrainingData().getCalories(), 0.06f);
		// Stopping removes the ongoing notification.
		assertNull(shadowOf(nm).getNotification(0));

		ShadowActivity result = shadowOf(train.get());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// The result is handed back to home by hand, since Robolectric does not deliver it.
		shadowOf(home.get()).receiveResult(opened.intent, result.getResultCode(), result.getResultIntent());
		home.start().resume();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) home.get().findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		// The new training heads home's list with its step count.
		assertEquals(String.valueOf(t.getCounts()), ((TextView) row.findViewById(R.id.train_list_item_count_text)).getText());
	}

	@Test
	public void speedBetweenFixesCountsPartsOfASecond() throws Exception {
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent());
		click(train, R.id.train_activity_button_start);
		Location a = fix(35.0, 139.0);
		advance(2500, false);
		Location b = fix(35.00018, 139.0);
		// b comes 2.5 s after a, so the speed uses the fraction as well and is not rounded to
		// whole seconds.
		assertEquals(b.distanceTo(a) / 2.5f, db.getLastLocation(1).getSpeed(), 0.5f);
	}

	@Test
	public void longPressOnStartMeasuresAtOnceWithTheSavedType() {
		prefs.edit().putString("training_type", "T2").commit();
		ActivityController<HistoryActivity> home = Robolectric.buildActivity(HistoryActivity.class).setup();
		home.get().findViewById(R.id.history_activity_btn_start).performLongClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		home.pause().stop();
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, intent);

		// The long press starts measuring at once: training 1 already has status 1 and the saved
		// T2 as type 2, and the stop button is visible.
		assertEquals(1, db.getTrainingData(1).getStatus());
		assertEquals(2, db.getTrainingData(1).getTrainingType());
		assertEquals(View.VISIBLE, train.get().findViewById(R.id.train_activity_button_stop).getVisibility());
	}

	@Test
	public void typeMenuChangesTheTypeMidTraining() throws Exception {
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent());
		click(train, R.id.train_activity_button_start);
		fix(35.0, 139.0);
		// Choosing bicycle mid-training sets the stored type to 4.
		Ui.menu(train.get(), R.id.menu_id_train_bicycle);

		assertEquals(4, db.getTrainingData(1).getTrainingType());
		// the last point is repeated with the new type, and later fixes carry it
		assertEquals(4, db.getLastLocation(1).getTrainType());
		advance(5000, false);
		fix(35.0018, 139.0);
		assertEquals(4, db.getLastLocation(1).getTrainType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification icon follows the new type.
		assertEquals(R.drawable.ic_notif_bicycle, shadowOf(nm).getNotification(0).getSmallIcon().getResId());
	}

	@Test
	public void lowBatteryPausesTheTrainingAndTellsTheUser() {
		ActivityController<TrainActivity> train = Ui.controller(TrainActivity.class, measureIntent());
		click(train, R.id.train_activity_button_start);
		fix(35.0, 139.0);
		// The system's low-battery broadcast goes to the app, and idling lets its receivers run.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		ShadowLooper.idleMainLooper();

		// The training gets status 2 with a type-99 point, notification 7 is posted, the
		// LowBatteryMessage fragment is shown, and restart is offered.
		assertEquals(2, db.getTrainingData(1).getStatus());
		assertEquals(99, db.getLastLocation(1).getTrainType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7));
		assertNotNull(train.get().getSupportFragmentManager().findFragmentByTag("LowBatteryMessage"));
		assertEquals(View.VISIBLE, train.get().findViewById(R.id.train_activity_button_restart).getVisibility());
	}
}
