package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFBikeSpeedCadenceConnection;
import com.wahoofitness.api.comm.WFFootpodConnection;
import com.wahoofitness.api.comm.WFHeartrateConnection;
import com.wahoofitness.api.data.WFBikeSpeedCadenceData;
import com.wahoofitness.api.data.WFFootpodData;
import com.wahoofitness.api.data.WFHeartrateData;

/** J13: ANT+ sensor samples in the training being measured and in its points. */
@RunWith(RobolectricTestRunner.class)
public class AntSensorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MeasureService service;
	private IMeasureService measure;
	private TrainingData[] training;
	private int id;

	@After
	public void tearDown() {
		// the service stops and lets the radio go
		service.onDestroy();
	}

	@Test
	public void footpodAndHeartRateLandInTheTrainingAndItsPoints() throws Exception {
		WFHardwareConnector radio = start("3", "T1", true);
		assertNull(radio.getSensorConnections((short) 8));
		((WFFootpodConnection) radio.getSensorConnections((short) 16)[0]).feed(new WFFootpodData(90f, 1500f, 3f, 600));
		((WFHeartrateConnection) radio.getSensorConnections((short) 32)[0]).feed(new WFHeartrateData(130));
		sample();
		assertEquals(1200, training[0].getCounts());
		assertEquals(1500, training[0].getDistance());
		assertEquals(130f, training[0].getRealtimeHeartrate(), 0);
		assertEquals(130f, lastPoint().getHeartrate(), 0);
		assertEquals(1500, lastPoint().getDistance());
	}

	@Test
	public void bikeSensorGivesCadenceSpeedAndDistance() throws Exception {
		WFHardwareConnector radio = start("3", "T4", false);
		assertNull(radio.getSensorConnections((short) 16));
		assertNull(radio.getSensorConnections((short) 32));
		// 1000 turns of a 2.07 m wheel; 120 turns a minute are 4.14 m/s, shown as 14.9 km/h
		((WFBikeSpeedCadenceConnection) radio.getSensorConnections((short) 8)[0]).feed(new WFBikeSpeedCadenceData(85f, 120f, 1000));
		sample();
		assertEquals(2070, training[0].getDistance());
		assertEquals(14.9f / 3.6f, training[0].getRealtimeSpeed(), 1e-4);
		assertEquals(85f, training[0].getRealtimeCadence(), 0);
		assertEquals(85f, lastPoint().getCadence(), 0);
		assertEquals(14.9f / 3.6f, lastPoint().getSpeed(), 1e-4);
	}

	@Test
	public void heartRateMonitorWithGpsRestsWhilePaused() throws Exception {
		WFHardwareConnector radio = start("0", "T1", true);
		assertNull(radio.getSensorConnections((short) 16));
		WFHeartrateConnection heart = (WFHeartrateConnection) radio.getSensorConnections((short) 32)[0];
		heart.feed(new WFHeartrateData(120));
		sample();
		assertEquals(120f, training[0].getRealtimeHeartrate(), 0);
		assertEquals(0, training[0].getDistance());
		measure.pauseMeasure();
		heart.feed(new WFHeartrateData(150));
		sample();
		measure.restartMeasure();
		assertEquals(120f, training[0].getRealtimeHeartrate(), 0);
		heart.feed(new WFHeartrateData(150));
		sample();
		assertEquals(150f, training[0].getRealtimeHeartrate(), 0);
	}

	/** Starts measuring with this measure mode, training type and heart-rate monitor setting. */
	private WFHardwareConnector start(String mode, String type, boolean hrm) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_interval", "I2")
				.putString("pref_key_measure_mode", mode).putString("training_type", type)
				.putBoolean("pref_key_use_hrm", hrm).commit();
		service = Host.start();
		measure = IMeasureService.Stub.asInterface(service.onBind(new Intent(app, MeasureService.class)));
		training = TrainHost.watch(measure);
		id = measure.startMeasure();
		ShadowLooper.idleMainLooper();
		return WFHardwareConnector.peekInstance();
	}

	/** One sample period of the radio, and a tick of the training. */
	private void sample() {
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		TrainHost.tick(service);
	}

	private LocationData lastPoint() {
		List<LocationData> points = new DietDbHelper(app).getLocationData(id);
		return points.get(points.size() - 1);
	}
}
