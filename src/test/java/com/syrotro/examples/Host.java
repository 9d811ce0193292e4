package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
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
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.syrotro.service.MeasureService;

/**
 * The part of Android that Robolectric leaves to a run: binding the app's own services creates them
 * and hands their binders to bindService, as the platform does. Its shadows (named in
 * robolectric.properties) serve the platform's rules for the manifest's target SDK 18 where
 * Robolectric serves the newest; the pom sets robolectric.useRealSpinnerSelection, so a spinner
 * reports a selection only when it changes, as the platform's does.
 */
public class Host {

	/** Creates the service and lets bindService reach its binder; returns the service. */
	public static <T extends Service> T bind(Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(serviceClass).create().get();
		ComponentName name = new ComponentName(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, serviceClass)));
		return service;
	}

	/** The services that the screens bind. */
	public static MeasureService start() {
		return bind(MeasureService.class);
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
