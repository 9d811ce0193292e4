package com.syrotro.rally;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrotro.R;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.examples.Host;
import com.syrotro.ui.rally.RallyActivity2;

/** Three users on one rally find each other on the map and in the search; favourites. */
@RunWith(RobolectricTestRunner.class)
public class RallyCompetitorTest extends RallyRun {

	/** Where the server puts the user's own walking item on the map. */
	private LatLng position(String uid) {
		Map<String, List<String>> item = items().get(uid + "-0--1");
		return new LatLng(Integer.parseInt(item.get("ClearLatitudeE6").get(0)) / 1e6,
				Integer.parseInt(item.get("ClearLongitudeE6").get(0)) / 1e6);
	}

	/** The balloons after the start, the goal and the 17 checkpoints of the Honshu rally. */
	private static List<Marker> competitors(GoogleMap map) {
		return map.getMarkers().subList(2 + 17, map.getMarkers().size());
	}

	private static List<LatLng> positions(List<Marker> markers) {
		List<LatLng> list = new ArrayList<LatLng>();
		for (Marker m : markers) {
			list.add(m.getPosition());
		}
		return list;
	}

	private static void search(RallyActivity2 rally, int searchType, String word) {
		menu(rally, R.id.menu_id_search);
		((RadioButton) dialog().findViewById(searchType)).setChecked(true);
		((EditText) dialog().findViewById(R.id.rally_user_search_edt_word)).setText(word);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void threeUsersSeeEachOtherSearchAndKeepFavourites() {
		String alice = user("alice", "alice_tw", "alice.fb").getRallyUuid();
		training(9000, 0);
		registerNewest(0);
		Host.newPhone();
		String carol = user("carol", "", "").getRallyUuid();
		training(100000, 0);
		registerNewest(0);
		Host.newPhone();
		String bob = user("bob", "bob_tw", "").getRallyUuid();
		training(50000, 0);
		registerNewest(0);

		// bob's map: his neighbours by distance, the one behind him (fewer digits) and the one
		// ahead (more digits), then his own balloon
		RallyActivity2 rally = openRally();
		GoogleMap map = map(rally);
		assertEquals(List.of(position(alice), position(carol), position(bob)), positions(competitors(map)));

		// no favourites yet; by nickname (the word type the dialog starts with)
		search(rally, R.id.rally_user_search_rdb_search_favorite, "");
		assertEquals(List.of(position(bob)), positions(competitors(map)));
		search(rally, R.id.rally_user_search_rdb_search_word, "ali");
		assertEquals(List.of(position(alice), position(bob)), positions(competitors(map)));

		// alice's balloon opens her profile: make her a favourite, follow her Twitter link
		search(rally, R.id.rally_user_search_rdb_search_neighbor, "");
		assertTrue(map.clickMarker(competitors(map).get(0)));
		AlertDialog profile = dialog();
		assertEquals("alice", shadowOf(profile).getTitle().toString());
		profile.findViewById(R.id.rally_user_data_dialog_favorite_image).performClick();
		assertTrue(new RallyFavoriteData(rally).exist(alice));
		profile.findViewById(R.id.rally_user_data_dialog_twitter).performClick();
		Intent link = shadowOf(rally).getNextStartedActivity();
		assertEquals("http://twitter.jp/alice_tw", link.getDataString());
		search(rally, R.id.rally_user_search_rdb_search_favorite, "");
		assertEquals(List.of(position(alice), position(bob)), positions(competitors(map)));

		profile.findViewById(R.id.rally_user_data_dialog_favorite_image).performClick();
		assertFalse(new RallyFavoriteData(rally).exist(alice));
	}
}
