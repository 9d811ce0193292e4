/*
 * Checks the home-screen widget. place starts MeasureService and builds the widget view. tap
 * clicks a widget view and runs the host. buttons lists which of the four control buttons are
 * visible, by their resource names. One test drives a training through start, pause, restart and
 * stop, checking the service status and the visible buttons after each tap. The other steps the
 * value button through its four states.
 */
package com.syrotro.hosted;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import com.syrotro.R;
import com.syrotro.examples.Host;
import com.syrotro.examples.PartHost;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/** The home-screen widget drives MeasureService and cycles the value it shows (its text fits only under native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	/**
	 * Not final: the first test replaces the host partway through, to start with a fresh one.
	 */
	private PartHost host = new PartHost();
	private View widget;

	private void place() throws Exception {
		host.service(MeasureService.class);
		widget = host.widget();
	}

	private void tap(int id) throws Exception {
		widget.findViewById(id).performClick();
		host.run();
	}

	private String buttons() {
		String shown = "";
		for (int id : new int[] { R.id.appwidget_control_start, R.id.appwidget_control_pause, R.id.appwidget_control_restart, R.id.appwidget_control_stop }) {
			// substring(18) drops the 18-character prefix appwidget_control_ from the entry name,
			// leaving start, pause, restart or stop.
			shown += widget.findViewById(id).getVisibility() == View.VISIBLE ? widget.getResources().getResourceEntryName(id).substring(18) + " " : "";
		}
		return shown.trim();
	}

	@Test
	public void buttonsDriveTheTrainingAndTheFirstTapActs() throws Exception {
		place();
		assertEquals("start", buttons());
		// the app's process was ended: the tap on Start is the widget service's first command
		host = new PartHost();
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		tap(R.id.appwidget_control_start);
		assertEquals(1, measure.getStatus());
		assertEquals("pause stop", buttons());
		tap(R.id.appwidget_control_pause);
		assertEquals(2, measure.getStatus());
		// While paused, restart is the only visible control button.
		assertEquals("restart", buttons());
		tap(R.id.appwidget_control_restart);
		assertEquals(1, measure.getStatus());
		tap(R.id.appwidget_control_stop);
		assertEquals(0, measure.getStatus());
		assertEquals("start", buttons());
	}

	@Test
	public void valueButtonCyclesDurationStepsDistanceKcal() throws Exception {
		place();
		GeneralSettings settings = GeneralSettings.getInstance(RuntimeEnvironment.getApplication());
		// Each tap advances the stored state by one and wraps from 3 to 0, so four taps end where
		// they began.
		for (int state : new int[] { 1, 2, 3, 0 }) {
			tap(R.id.appwidget_control_data);
			assertEquals(state, settings.getAppWidgetViewState());
		}
	}
}
