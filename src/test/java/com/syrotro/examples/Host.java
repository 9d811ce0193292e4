package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;

/**
 * The part of Android that Robolectric leaves to a run: binding the app's own services creates them
 * and hands their binders to bindService, as the platform does. Its shadows (named in
 * robolectric.properties) serve the platform's rules for the manifest's target SDK 18 where
 * Robolectric serves the newest; the pom sets robolectric.useRealSpinnerSelection, so a spinner
 * reports a selection only when it changes, as the platform's does. Also made-up finished
 * trainings, and another phone (the app's data gone).
 */
public class Host {

	/** Creates the service and lets bindService reach its binder; returns the service. */
	public static <T extends Service> T bind(Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(serviceClass).create().get();
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** The services that the screens bind. */
	public static MeasureService start() {
		return bind(MeasureService.class);
	}

	/** The binder that bindService hands a client of the service. */
	public static IMeasureService measure(MeasureService service) {
		return IMeasureService.Stub.asInterface(service.onBind(null));
	}

	/**
	 * A finished training: from start for span ms, of the type, steps and metres, with points
	 * spread evenly over the span and the metres, each 0.001 degrees north-east of the one before
	 * from 35N 139E, 1 m higher from 10 m and 1 bpm faster from 100 bpm; the first three fifths
	 * walked, the rest run. Stored with the app's DietDbHelper by the caller.
	 */
	public static TrainingData training(long start, long span, int type, int steps, int metres, int points) {
		TrainingData t = new TrainingData();
		t.setStartTime(new Date(start));
		t.setEndTime(new Date(start + span));
		t.setTimeSpan(span);
		t.setTrainingType(type);
		t.setCounts(steps);
		t.setDistance(metres);
		for (int i = 0; i < points; i++) {
			t.addLocationData(new LocationData(0, 0, 0, start + i * span / points, 35.0 + i * 0.001, 139.0 + i * 0.001, 10 + i,
					0, metres * i / points, i < points * 3 / 5 ? TrainingData.TYPE_WALK : TrainingData.TYPE_RUN, 100 + i, 0, 0, 0, 0, 0));
		}
		return t;
	}

	/** Another phone: the app's DB and preferences are gone. */
	public static void newPhone() {
		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase(DietDbHelper.DATABASE_NAME);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** The platform keeps GpsStatus listeners for target SDK 18; Robolectric refuses them above API 30. */
	@Implements(LocationManager.class)
	public static class OldTargetLocationManager extends ShadowLocationManager {
		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return listeners().add(listener);
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners().remove(listener);
		}

		private Set<GpsStatus.Listener> listeners() {
			return ReflectionHelpers.getField(this, "gpsStatusListeners");
		}
	}

	/**
	 * A geocoder without address data, as the platform serves it: an empty ArrayList (Robolectric's
	 * own hands back a sub-list, which the app's cast to ArrayList refuses).
	 */
	@Implements(Geocoder.class)
	public static class EmptyGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<Address>();
		}
	}
}
