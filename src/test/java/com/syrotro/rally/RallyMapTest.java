/*
 * Drives the rally screen through the RallyRun helpers: a training is stored, registered to a
 * rally from the history menu, and the rally screen is opened from the home button. The tests then
 * read the distance texts, markers, polylines and camera of the map. They also cover the type
 * submenu and the checkpoint list dialog, a stored row that lies past the goal, and the clear flow
 * on a finished rally. Clearing resets the round's distance and status, adds a star and leaves the
 * server's rally domain empty.
 */
package com.syrotro.rally;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.syrotro.R;
import com.syrotro.data.RallyData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.rally.RallyActivity2;

/** The rally screen draws the route and the progress, switches type, lists and clears. */
@RunWith(RobolectricTestRunner.class)
public class RallyMapTest extends RallyRun {

	/**
	 * The assertions expect segments already passed to be WALKED, the segment holding the current
	 * progress to be ON_THE_WAY, and later segments to be NOT_REACHED.
	 */
	private static final int WALKED = 0xFF43A047, ON_THE_WAY = 0xFFFB8C00, NOT_REACHED = 0xFF9E9E9E;

	@Before
	public void setUp() {
		// Every test here runs with a nickname set, because registration is refused without one,
		// as RallyRegisterTest checks.
		user("alice", "", "");
	}

	/**
	 * The distance views show kilometres with one decimal; for example, a 400000 m training reads
	 * "400.0".
	 */
	private static String text(RallyActivity2 rally, int id) {
		return ((TextView) rally.findViewById(id)).getText().toString();
	}

	@Test
	public void drawsProgressSwitchesTypeAndListsCheckpoints() {
		// 400 km of walking on the Honshu rally: past Sendai (365 km), before Fukushima (445 km)
		training(400000, 0);
		// Menu index 0 registers the training to the Honshu rally.
		registerNewest(0);
		RallyActivity2 rally = openRally();
		GoogleMap map = map(rally);

		assertEquals("400.0", text(rally, R.id.internal_rally_map_activity_now_distance));
		assertEquals("1778.7", text(rally, R.id.internal_rally_map_activity_total_distance));
		List<Marker> markers = map.getMarkers();
		assertEquals("Start", markers.get(0).getTitle());
		assertTrue(markers.get(0).getSnippet().length() > 0);
		assertEquals("Goal", markers.get(1).getTitle());
		assertEquals("Sendai", markers.get(4).getTitle());
		List<Polyline> lines = map.getPolylines();
		// There is one polyline per route segment. At 400 km, segment 1 is fully walked, segment 2
		// holds the current point and segment 3 is not yet reached.
		assertEquals(17, lines.size());
		assertEquals(WALKED, lines.get(1).getColor());
		assertEquals(ON_THE_WAY, lines.get(2).getColor());
		assertEquals(NOT_REACHED, lines.get(3).getColor());

		// the type submenu: nothing was run; walking shows the 400 km and centres on Sendai
		menu(rally, R.id.menu_id_sub_run);
		// No run training was registered, so the run view reads 0.0. Switching back to walking
		// restores the 400 km and moves the camera to the Sendai checkpoint.
		assertEquals("0.0", text(rally, R.id.internal_rally_map_activity_now_distance));
		menu(rally, R.id.menu_id_sub_walk);
		assertEquals("400.0", text(rally, R.id.internal_rally_map_activity_now_distance));
		assertEquals(new LatLng(38.268, 140.872), map.getCameraPosition().target);

		// the list shows the checkpoints up to the next one; a tap shows it on the map
		menu(rally, R.id.menu_id_list);
		// The list has four entries: the checkpoints already reached plus the next one. List
		// position 3 maps to marker 2 + 3 = 5, so choosing it centres the map on that marker and
		// opens its info window.
		assertEquals(4, dialog().getListView().getAdapter().getCount());
		choose(3);
		assertEquals(new LatLng(37.75, 140.467), map.getCameraPosition().target);
		assertTrue(map.getMarkers().get(5).isInfoWindowShown());
	}

	@Test
	public void drawsTheLastSegmentWhenProgressIsBeyondTheLastCheckpoint() {
		// a rally row as the sync stores it from another install, past the goal checkpoint
		DietDbHelper dbh = new DietDbHelper(RuntimeEnvironment.getApplication());
		// This row is written straight to the DB, 1000 m past the full route. Registration never
		// stores such a row, because it caps progress at the goal.
		dbh.updateRally(new RallyData(RuntimeEnvironment.getApplication(), 0, RallyData.DISTANCE_HONSHU + 1000,
				new Date(), new Date(0), 0, -1, 0, 0));
		GoogleMap map = map(openRally());
		// Drawing still yields exactly 17 segments, with the last one (index 16) fully walked.
		// Only the start, goal and checkpoint markers are added.
		assertEquals(17, map.getPolylines().size());
		assertEquals(WALKED, map.getPolylines().get(16).getColor());
		assertEquals(2 + 17, map.getMarkers().size());
	}

	@Test
	public void clearsAFinishedRallyAndStartsTheNextRound() {
		// 1000 km by bicycle finishes the 990 km Okhotsk rally
		training(1000000, 4);
		// Menu index 3 with train type 4 targets the Okhotsk rally. 1000000 m exceeds its 990 km,
		// so this registration finishes it.
		registerNewest(3);
		RallyActivity2 rally = openRally();
		rally.onNavigationItemSelected(3, 3);
		// idle drains the main looper so the dialog raised by selecting navigation item 3 is
		// showing before it is read.
		idle();

		assertTrue(message().contains("(1 times)"));
		press(DialogInterface.BUTTON_POSITIVE);

		// Accepting the dialog counts one clear, adds one star, shows the round toast, and resets
		// the round to distance 0 and not-finished. The rally items are also removed from the
		// server.
		assertEquals(1, GeneralSettings.getInstance(rally).getRallyClearedNum(RallyData.RALLY_ID_OKHOTSK));
		assertEquals(1, ((ViewGroup) rally.findViewById(R.id.rally_map_activity_star_container)).getChildCount());
		assertTrue(ShadowToast.showedToast("Rally cleared! Round 2 begins."));
		assertEquals("0.0", text(rally, R.id.internal_rally_map_activity_now_distance));
		RallyData okhotsk = new DietDbHelper(rally).getRallyData(RallyData.RALLY_ID_OKHOTSK, 4);
		assertEquals(0, okhotsk.getNowDistance());
		assertEquals(RallyData.RALLY_STATUS_NOTFINISH, okhotsk.getStatus());
		assertTrue(items().isEmpty());
	}
}
