/*
 * Registers trainings through the history long-press menu, then checks the training's rally id,
 * the per-type rally rows in the local DB and the items stored in the server's rally domain. The
 * second test covers the refusals: an empty nickname, registering the same newest training again,
 * and a zero-distance training. It also checks that progress is capped at the goal, with the
 * finished status and an end time set.
 */
package com.syrotro.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syrotro.data.RallyData;
import com.syrotro.db.DietDbHelper;

/** A training registered to a rally from the history long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class RallyRegisterTest extends RallyRun {

	/**
	 * This helper is built on the application context and reads the rows that the app's own
	 * registration writes.
	 */
	private final DietDbHelper dbh = new DietDbHelper(RuntimeEnvironment.getApplication());

	@Test
	public void registersTrainingLocallyAndOnServer() {
		String uid = user("alice", "alice_tw", "alice.fb").getRallyUuid();
		int id = training(30000, 0);

		registerNewest(0);

		// Both the walk row (type 0) and the any-type row (type -1) grow by 30000 m, while the run
		// row (type 1) stays at 0.
		assertEquals(RallyData.RALLY_ID_HONSHU, dbh.getTrainingData(id).getRallyId());
		assertEquals(30000, dbh.getRallyData(0, 0).getNowDistance());
		assertEquals(30000, dbh.getRallyData(0, -1).getNowDistance());
		assertEquals(0, dbh.getRallyData(0, 1).getNowDistance());
		// one item for the training's type and one for "any type", 30 km down the route to Morioka
		Map<String, List<String>> item = items().get(uid + "-0-0");
		assertEquals("[alice]", item.get("Uname").toString());
		assertEquals("[alice_tw]", item.get("Twitter").toString());
		assertEquals("[0000030000]", item.get("nowDistance").toString());
		assertEquals("[40635334]", item.get("ClearLatitudeE6").toString());
		assertEquals("[-1]", items().get(uid + "-0--1").get("TrainType").toString());
		assertEquals(2, items().size());
	}

	@Test
	public void refusesWithoutNicknameTwiceOrWithoutDistanceAndStopsAtTheGoal() {
		user("", "", "");
		int id = training(30000, 0);
		registerNewest(0);
		// With no nickname the training stays unregistered at rally id -1, and nothing reaches the
		// server.
		assertEquals(-1, dbh.getTrainingData(id).getRallyId());
		assertTrue(items().isEmpty());

		user("alice", "", "");
		registerNewest(0);
		registerNewest(0);
		training(0, 0);
		registerNewest(0);
		// Only the first call after the nickname is set adds 30000. Repeating it on the same
		// training, and registering a 0 m training, both leave the total unchanged.
		assertEquals(30000, dbh.getRallyData(0, 0).getNowDistance());

		// 1000 km on the 990 km Okhotsk rally
		training(1000000, 4);
		registerNewest(3);
		RallyData okhotsk = dbh.getRallyData(RallyData.RALLY_ID_OKHOTSK, 4);
		// The 1000 km are capped at the rally's full distance, the status becomes finished and an
		// end time is stored.
		assertEquals(RallyData.DISTANCE_OKHOTSK, okhotsk.getNowDistance());
		assertEquals(RallyData.RALLY_STATUS_FINISH, okhotsk.getStatus());
		assertTrue(okhotsk.getEndTime().getTime() > 0);
	}
}
