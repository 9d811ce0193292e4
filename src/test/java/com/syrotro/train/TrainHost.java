package com.syrotro.train;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.Date;

import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;

import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;

/** The platform's alarms, and made-up trainings. */
public class TrainHost {

	/** A finished training in the DB: 10 min, 2.5 km, 5 points 2 min and 500 m apart, 3 walked, 2 run. */
	static TrainingData storedTraining(Context context) {
		TrainingData td = new TrainingData();
		td.setStartTime(new Date(1000000L));
		td.setEndTime(new Date(1600000L));
		td.setTimeSpan(600000);
		td.setDistance(2500);
		for (int i = 0; i < 5; i++) {
			LocationData l = new LocationData(0, 0, 0, 1000000L + i * 120000, 35.0 + i * 0.001, 139.0 + i * 0.001,
					10 + i, 3f, i * 500, i < 3 ? 0 : 1, 100 + i, 0, 0, 0, 0, 0);
			td.addLocationData(l);
		}
		DietDbHelper dbh = new DietDbHelper(context);
		return dbh.getTrainingData(dbh.insertTraining(td));
	}

	/** A GPS fix 5 m accurate on longitude 139. */
	static Location fix(double latitude, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(139.0);
		l.setAccuracy(5);
		l.setTime(time);
		return l;
	}

	/** The one-second tick alarm goes off: its intent reaches the service. */
	static void tick(MeasureService service) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("message_timer_continue".equals(intent.getAction())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	/** A client of the service, as a screen registers one; [0] is the last training it was sent. */
	static TrainingData[] watch(IMeasureService service) throws Exception {
		final TrainingData[] last = new TrainingData[1];
		final Binder binder = new Binder();
		service.registerCallback((IMeasureServiceCallback) Proxy.newProxyInstance(TrainHost.class.getClassLoader(),
				new Class<?>[] { IMeasureServiceCallback.class }, (proxy, method, args) -> {
					if (method.getName().equals("updateTrainingData")) {
						last[0] = (TrainingData) args[0];
					}
					return method.getName().equals("asBinder") ? binder : null;
				}));
		return last;
	}
}
