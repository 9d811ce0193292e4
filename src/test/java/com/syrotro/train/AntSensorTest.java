/*
 * Checks that samples fed to the test ANT+ radio end up in the training the screen shows and in
 * its stored points. start writes the measure mode, training type and heart-rate monitor
 * preferences, opens TrainActivity, presses start, and returns the WFHardwareConnector instance.
 * Each test takes the footpod, heart-rate or bike connection from it by sensor type (the casts
 * show which is which), feeds one sample, and advances the clock. It then reads the training from
 * the screen and the last point of training 1 from the database.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.examples.Ui;
import com.syrotro.ui.train.TrainActivity;
import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFBikeSpeedCadenceConnection;
import com.wahoofitness.api.comm.WFFootpodConnection;
import com.wahoofitness.api.comm.WFHeartrateConnection;
import com.wahoofitness.api.data.WFBikeSpeedCadenceData;
import com.wahoofitness.api.data.WFFootpodData;
import com.wahoofitness.api.data.WFHeartrateData;

/** ANT+ sensor samples in the training being measured and in its points. */
public class AntSensorTest extends TrainingHost {

	/**
	 * Set by start and read by training, so every test must call start first.
	 */
	private ActivityController<TrainActivity> train;

	@After
	public void tearDown() {
		// the service stops and lets the radio go
		service.onDestroy();
	}

	@Test
	public void footpodAndHeartRateLandInTheTrainingAndItsPoints() throws Exception {
		// Mode 3 with type T1 and the monitor on opens a footpod and a heart-rate connection but
		// no bike sensor.
		WFHardwareConnector radio = start("3", "T1", true);
		assertNull(radio.getSensorConnections((short) 8));
		((WFFootpodConnection) radio.getSensorConnections((short) 16)[0]).feed(new WFFootpodData(90f, 1500f, 3f, 600));
		((WFHeartrateConnection) radio.getSensorConnections((short) 32)[0]).feed(new WFHeartrateData(130));
		// Advancing one second lets the service take the fed samples into the training and write a
		// point.
		advance(1000, false);
		assertEquals(1200, training().getCounts());
		assertEquals(1500, training().getDistance());
		assertEquals(130f, training().getRealtimeHeartrate(), 0);
		assertEquals(130f, db.getLastLocation(1).getHeartrate(), 0);
		assertEquals(1500, db.getLastLocation(1).getDistance());
		// the footpod's speed is stored in m/s
		assertEquals(3f, db.getLastLocation(1).getSpeed(), 0.05f);
	}

	@Test
	public void bikeSensorGivesCadenceSpeedAndDistance() throws Exception {
		// Type T4 without the monitor opens only the bike sensor, so neither the footpod nor the
		// heart-rate type is present.
		WFHardwareConnector radio = start("3", "T4", false);
		assertNull(radio.getSensorConnections((short) 16));
		assertNull(radio.getSensorConnections((short) 32));
		// 1000 turns of a 2.07 m wheel; 120 turns a minute are 4.14 m/s, shown as 14.9 km/h
		((WFBikeSpeedCadenceConnection) radio.getSensorConnections((short) 8)[0]).feed(new WFBikeSpeedCadenceData(85f, 120f, 1000));
		advance(1000, false);
		assertEquals(2070, training().getDistance());
		// Speed is kept in m/s, so the displayed 14.9 km/h is divided by 3.6 for the comparison.
		assertEquals(14.9f / 3.6f, training().getRealtimeSpeed(), 1e-4);
		assertEquals(85f, training().getRealtimeCadence(), 0);
		assertEquals(85f, db.getLastLocation(1).getCadence(), 0);
		assertEquals(14.9f / 3.6f, db.getLastLocation(1).getSpeed(), 1e-4);
	}

	@Test
	public void heartRateMonitorWithGpsRestsWhilePaused() throws Exception {
		// Mode 0 with the monitor on gives heart rate only. With no fixes, the distance stays 0.
		WFHardwareConnector radio = start("0", "T1", true);
		assertNull(radio.getSensorConnections((short) 16));
		WFHeartrateConnection heart = (WFHeartrateConnection) radio.getSensorConnections((short) 32)[0];
		heart.feed(new WFHeartrateData(120));
		advance(1000, false);
		assertEquals(120f, training().getRealtimeHeartrate(), 0);
		assertEquals(0, training().getDistance());
		// A sample fed while paused is not taken: after restart the rate still reads 120 until a
		// new sample arrives and a second passes.
		click(train, R.id.train_activity_button_pause);
		heart.feed(new WFHeartrateData(150));
		advance(1000, false);
		click(train, R.id.train_activity_button_restart);
		assertEquals(120f, training().getRealtimeHeartrate(), 0);
		heart.feed(new WFHeartrateData(150));
		advance(1000, false);
		assertEquals(150f, training().getRealtimeHeartrate(), 0);
	}

	/**
	 * Starts measuring on the training screen with this measure mode, training type and heart-rate
	 * monitor setting; returns the radio.
	 */
	private WFHardwareConnector start(String mode, String type, boolean hrm) throws Exception {
		// The preferences have to be in place before the controller creates the activity, which
		// reads them.
		prefs.edit().putString("pref_key_measure_mode", mode)
				.putString("training_type", type).putBoolean("pref_key_use_hrm", hrm).commit();
		train = Ui.controller(TrainActivity.class, measureIntent());
		click(train, R.id.train_activity_button_start);
		return WFHardwareConnector.peekInstance();
	}

	/** The training that the screen shows. */
	private TrainingData training() {
		// Read from the activity on each call, so it shows whatever the screen took last.
		return train.get().getTrainingData();
	}
}
