/*
 * Drives the training screen opened on a stored run. The tab strip and the action bar's list both
 * switch the pager's three pages, and a fourth tab launches the route map for the stored id. The
 * Graph and List pages follow the legend and x-axis choices that GeneralSettings keeps. A fresh
 * training is inserted before each test. Chart text is read by drawing into a canvas that records
 * each drawText call.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.syrotro.R;
import com.syrotro.common.ui.chart.ChartDataSet.XAxisType;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.train.TrainActivity;
import com.syrotro.ui.train.TrainRouteMapActivity;

/** The training screen's tabs and list navigation; the Graph and List tabs of a stored training. */
public class TrainTabsTest extends TrainingHost {

	private TrainActivity activity;
	private ViewPager pager;
	private TrainingData training;

	@Before
	public void openStoredTraining() {
		// The last argument matches the five location rows counted on the List page.
		training = Host.training(1000000, 600000, TrainingData.TYPE_RUN, 0, 2500, 5);
		// The id from the insert is kept so that the map intent's key_id can be compared with it.
		training.setId(db.insertTraining(training));
		// Mode 0 with a stored training, unlike measureIntent's mode 1 with an empty one.
		activity = Ui.controller(TrainActivity.class, measureIntent().putExtra("MODE", 0).putExtra("TRAINING_DATA", training)).get();
		pager = (ViewPager) activity.findViewById(R.id.train_activity_pager);
	}

	@Test
	public void tabsAndListNavigationSelectTheirPages() {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.train_activity_tab_container);
		// Page p is tab child p + 1. Walking down from 2 makes each click move the pager off the
		// page the previous click left.
		for (int page = 2; page >= 0; page--) {
			tabs.getChildAt(page + 1).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, activity.getSupportActionBar().getSelectedNavigationIndex());
		}
		// The list navigation is a platform spinner, found by its android id name because it has
		// no id in the app's R.
		View decor = activity.getWindow().getDecorView();
		((Spinner) decor.findViewById(decor.getResources().getIdentifier("action_bar_spinner", "id", "android"))).setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());

		// Clears what creation started, such as the voice data check, so the next started activity
		// is the map.
		shadowOf(activity).clearNextStartedActivities();
		// Child 4 is not a page: it opens TrainRouteMapActivity with the stored id.
		tabs.getChildAt(4).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrainRouteMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(0, map.getIntExtra("MODE", -1));
		assertEquals(training.getId(), map.getIntExtra("key_id", -1));
	}

	@Test
	public void legendAndXAxisChoicesAreSavedAndShown() {
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		View chart = activity.findViewById(R.id.chart);
		// By default the chart shows altitude and speed against minutes, with heart rate hidden.
		assertTrue(texts(chart).containsAll(List.of("Altitude(m)", "Speed(km/h)", "min")));
		assertFalse(texts(chart).contains("Heart rate(bpm)"));
		// Legend item 4, row 3, confirmed with OK, turns heart rate on, as the saved setting
		// shows.
		choose(4, 3, true);
		assertTrue(GeneralSettings.getInstance(activity).getShowTrainHeartRate());
		// heart rates 100 to 104 on a 0 to 200 axis
		assertTrue(texts(chart).containsAll(List.of("Heart rate(bpm)", "40", "200")));
		// The x-axis choice is saved as NUMBER and shown in km on the row tap alone, without OK.
		choose(6, 0, false);
		assertEquals(XAxisType.NUMBER, GeneralSettings.getInstance(activity).getTrainGraphXAxis());
		assertTrue(texts(chart).contains("km"));

		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		ListView list = null;
		// The pager holds several page views; the List page is the one whose row 1 is a
		// LocationData.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
			if (l != null && l.getAdapter().getItem(1) instanceof LocationData) {
				list = l;
			}
		}
		// One leading row plus one row for each of the five points.
		assertEquals(1 + 5, list.getCount());
		View last = list.getChildAt(5);
		assertEquals("8", ((android.widget.TextView) last.findViewById(R.id.train_detail_list_item_time)).getText());
		assertEquals(View.VISIBLE, last.findViewById(R.id.train_detail_list_item_heartrate).getVisibility());
		// Legend row 0 unticks altitude, which hides that field on the leading row and on point
		// rows alike.
		choose(4, 0, true);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.train_detail_list_item_altitude).getVisibility());
		assertEquals(View.GONE, list.getChildAt(5).findViewById(R.id.train_detail_list_item_altitude).getVisibility());
	}

	/** Picks the shown page's options menu item, then a row of the dialog it opens. */
	private void choose(int menuItemId, int row, boolean ok) {
		Ui.menu(activity, menuItemId);
		Ui.choose(row);
		// The positive button is pressed only when ok is set, so the x-axis choice above is left
		// to take effect on the row tap.
		if (ok) {
			Ui.press(AlertDialog.BUTTON_POSITIVE);
		}
	}

	/** The texts a view draws. */
	private static List<String> texts(View view) {
		final List<String> texts = new ArrayList<String>();
		// Only drawText calls are recorded, not pixels, so an 8 by 8 bitmap is enough and text
		// outside it is still caught.
		view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
