package com.syrotro.train;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.PartHost;
import com.syrotro.examples.Ui;
import com.syrotro.service.MeasureService;
import com.syrotro.ui.train.TrainActivity;

/**
 * The device around a training and the platform's part of a run: a first run done, GPS and network
 * location on, an accelerometer, the bound MeasureService, its alarms delivered when due, fixes and
 * accelerometer samples fed in. The service package is instrumented so that its clock is
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syrotro.service")
public abstract class TrainingHost {

	protected Application app;
	protected SharedPreferences prefs;
	protected final PartHost host = new PartHost();
	protected MeasureService service;
	protected DietDbHelper db;
	private int sample;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("pref_key_initialized", true)
				.putString("weight", "60").putString("training_type", "T0").putString("key_interval", "I2").commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		service = host.service(MeasureService.class);
		db = new DietDbHelper(app);
	}

	/** The training screen in mode 1, as the home screen's Start opens it. */
	protected Intent measureIntent() {
		return new Intent(app, TrainActivity.class).putExtra("MODE", 1).putExtra("TRAINING_DATA", new TrainingData());
	}

	protected void click(ActivityController<?> c, int id) {
		c.get().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a row of the Measure tab; returns the dialog it opens. */
	protected AlertDialog tapRow(ActivityController<TrainActivity> c, int position) {
		ListView list = (ListView) c.get().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/** Types into the dialog's field and presses OK. */
	protected void enter(AlertDialog d, int field, String text) {
		((EditText) d.findViewById(field)).setText(text);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Lets ms pass; due alarms fire. Walking feeds 50 accelerometer samples a second that swing
	 * 4 m/s^2 about the calibration value twice a second (two steps).
	 */
	protected void advance(long ms, boolean walking) throws Exception {
		if (!walking) {
			host.pass(ms);
			return;
		}
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (long t = 0; t < ms; t += 20) {
			float z = 10.5f + 4f * (float) Math.sin(2 * Math.PI * 2 * sample++ / 50.0);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0f, 0f, z }).build());
			host.pass(20);
		}
	}

	/** A GPS fix at the given place, stamped now. */
	protected Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(SystemClock.uptimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		ShadowLooper.idleMainLooper();
		return l;
	}
}
