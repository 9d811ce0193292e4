/*
 * Opens TrainRouteMapActivity on a stored training (MODE 0 with its id) or on the one being
 * measured (MODE 1 with id -1), and inspects the GoogleMap in its SupportMapFragment: polylines,
 * markers, camera and map type. The live test starts measuring through the service binder and
 * feeds fixes both before and after the screen opens, so the map must follow new fixes. Camera
 * position, map type and rotation are read back from the preferences after the screen pauses or
 * opens again.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.ui.train.TrainRouteMapActivity;

/** The route map of a stored training and of the one being measured. */
public class RouteMapTest extends TrainingHost {

	@Test
	public void storedTrainingIsDrawnFromTheDb() {
		// A stored run of five points and 2500 m. Each polyline joins neighbouring points, and the
		// last one holds only the final point.
		ActivityController<TrainRouteMapActivity> screen = open(0, db.insertTraining(Host.training(1000000, 600000, TrainingData.TYPE_RUN, 0, 2500, 5)));
		GoogleMap map = map(screen);
		List<Polyline> lines = map.getPolylines();
		assertEquals(5, lines.size());
		assertEquals(List.of(new LatLng(35.0, 139.0), new LatLng(35.001, 139.001)), lines.get(0).getPoints());
		assertEquals(1, lines.get(4).getPoints().size());
		assertEquals(app.getResources().getColor(R.color.color_line_walk), lines.get(2).getColor());
		assertEquals(app.getResources().getColor(R.color.color_line_run), lines.get(3).getColor());
		// Two markers, Start and Stop, whose snippets end with the elapsed time and the distance
		// in km.
		assertEquals(2, map.getMarkers().size());
		assertTrue(marker(map, "Start").getSnippet().endsWith("Duration: 00:00:00 Distance: 0.00"));
		assertEquals(new LatLng(35.004, 139.004), marker(map, "Stop").getPosition());
		assertTrue(marker(map, "Stop").getSnippet().endsWith("Duration: 00:10:00 Distance: 2.50"));
		// north up: the camera takes in the whole route
		assertEquals(35.002, map.getCameraPosition().target.latitude, 1e-9);

		// Pausing saves the camera target and zoom.
		screen.pause();
		assertEquals(35.002f, prefs.getFloat("pref_key_last_camera_lat", 0), 1e-5);
		assertEquals(map.getCameraPosition().zoom, prefs.getFloat("pref_key_last_camera_zoom", 0), 0);
	}

	@Test
	public void liveTrainingFollowsTheServiceAndTheMenuIsSaved() throws Exception {
		// Measuring starts through the service with no training screen open.
		Host.measure(service).startMeasure();
		fix(35.0, 139.0);
		advance(60000, false);
		fix(35.001, 139.0);
		ActivityController<TrainRouteMapActivity> screen = open(1, -1);
		GoogleMap map = map(screen);
		assertEquals(2, map.getPolylines().size());
		// There is no Stop marker while measuring; the untitled marker is the position cursor at
		// the last fix.
		assertNull(marker(map, "Stop"));
		assertEquals(new LatLng(35.001, 139.0), marker(map, null).getPosition());

		advance(60000, false);
		fix(35.002, 139.0);
		// A fix after the screen opened adds a line and moves the cursor, while Start stays on the
		// first fix.
		assertEquals(3, map.getPolylines().size());
		assertEquals(new LatLng(35.002, 139.0), marker(map, null).getPosition());
		assertEquals(new LatLng(35.0, 139.0), marker(map, "Start").getPosition());

		Ui.menu(screen.get(), R.id.menu_id_map_mode_satellite);
		Ui.menu(screen.get(), R.id.menu_id_dir_mode_headup);
		// head up: the camera goes to the last fix
		assertEquals(new LatLng(35.002, 139.0), map.getCameraPosition().target);
		// A newly opened screen shows the saved satellite type, and head-up has been saved as
		// rotate true.
		screen.pause().stop().destroy();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(open(1, -1)).getMapType());
		assertTrue(prefs.getBoolean("pref_key_train_route_map_rotate", false));
	}

	private ActivityController<TrainRouteMapActivity> open(int mode, int id) {
		Intent intent = new Intent(app, TrainRouteMapActivity.class).putExtra("MODE", mode).putExtra("key_id", id);
		return Ui.controller(TrainRouteMapActivity.class, intent);
	}

	private static GoogleMap map(ActivityController<TrainRouteMapActivity> screen) {
		return ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The marker of this title; null for the position cursor. */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			// The null check lets a null title match only the untitled cursor.
			if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}
}
