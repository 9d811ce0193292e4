package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.syrotro.R;
import com.syrotro.examples.Host;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.ui.train.TrainRouteMapActivity;

/** J10: the route map of a stored training and of the one being measured. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void storedTrainingIsDrawnFromTheDb() {
		Host.start();
		ActivityController<TrainRouteMapActivity> screen = open(0, TrainHost.storedTraining(app).getId());
		GoogleMap map = map(screen);
		List<Polyline> lines = map.getPolylines();
		assertEquals(5, lines.size());
		assertEquals(List.of(new LatLng(35.0, 139.0), new LatLng(35.001, 139.001)), lines.get(0).getPoints());
		assertEquals(1, lines.get(4).getPoints().size());
		assertEquals(app.getResources().getColor(R.color.color_line_walk), lines.get(2).getColor());
		assertEquals(app.getResources().getColor(R.color.color_line_run), lines.get(3).getColor());
		assertEquals(2, map.getMarkers().size());
		assertTrue(marker(map, "Start").getSnippet().endsWith("Duration: 00:00:00 Distance: 0.00"));
		assertEquals(new LatLng(35.004, 139.004), marker(map, "Stop").getPosition());
		assertTrue(marker(map, "Stop").getSnippet().endsWith("Duration: 00:10:00 Distance: 2.50"));
		// north up: the camera takes in the whole route
		assertEquals(35.002, map.getCameraPosition().target.latitude, 1e-9);

		screen.pause();
		assertEquals(35.002f, prefs.getFloat("pref_key_last_camera_lat", 0), 1e-5);
		assertEquals(map.getCameraPosition().zoom, prefs.getFloat("pref_key_last_camera_zoom", 0), 0);
	}

	@Test
	public void liveTrainingFollowsTheServiceAndTheMenuIsSaved() throws Exception {
		prefs.edit().putString("key_interval", "I2").commit();
		MeasureService service = Host.start();
		IMeasureService measure = IMeasureService.Stub.asInterface(service.onBind(new Intent(app, MeasureService.class)));
		measure.startMeasure();
		long t = System.currentTimeMillis();
		service.onLocationChanged(TrainHost.fix(35.0, t));
		service.onLocationChanged(TrainHost.fix(35.001, t + 60000));
		ActivityController<TrainRouteMapActivity> screen = open(1, -1);
		GoogleMap map = map(screen);
		assertEquals(2, map.getPolylines().size());
		assertNull(marker(map, "Stop"));
		assertEquals(new LatLng(35.001, 139.0), marker(map, null).getPosition());

		service.onLocationChanged(TrainHost.fix(35.002, t + 120000));
		assertEquals(3, map.getPolylines().size());
		assertEquals(new LatLng(35.002, 139.0), marker(map, null).getPosition());
		assertEquals(new LatLng(35.0, 139.0), marker(map, "Start").getPosition());

		MenuBuilder menu = new MenuBuilder(screen.get());
		screen.get().onCreateOptionsMenu(menu);
		screen.get().onOptionsItemSelected(menu.findItem(R.id.menu_id_map_mode_satellite));
		screen.get().onOptionsItemSelected(menu.findItem(R.id.menu_id_dir_mode_headup));
		// head up: the camera goes to the last fix
		assertEquals(new LatLng(35.002, 139.0), map.getCameraPosition().target);
		screen.pause().stop().destroy();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(open(1, -1)).getMapType());
		assertTrue(prefs.getBoolean("pref_key_train_route_map_rotate", false));
	}

	private ActivityController<TrainRouteMapActivity> open(int mode, int id) {
		Intent intent = new Intent(app, TrainRouteMapActivity.class).putExtra("MODE", mode).putExtra("key_id", id);
		ActivityController<TrainRouteMapActivity> screen = Robolectric.buildActivity(TrainRouteMapActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static GoogleMap map(ActivityController<TrainRouteMapActivity> screen) {
		return ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The marker of this title; null for the position cursor. */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}
}
