package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.syrotro.service.MeasureService;

/**
 * The part of Android that Robolectric leaves to a run: binding the app's own services creates them
 * and hands their binders to bindService, as the platform does.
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
}
