/*
 * Runs the SmartWatch control extension on a 128 by 128 display. Touches at fixed pixel points
 * pick the training type, cycle the value panel and start, pause, resume and finish a training in
 * MeasureService, with the status checked after each step. It also checks three more things. The
 * extension registration carries the service's key. The over-target notice written to the content
 * resolver names the crossed target and its value. A display of another size gets no control.
 */
package com.syrotro.hosted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import android.app.Application;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.syrotro.data.TrainingData;
import com.syrotro.diet.extras.liveware.plugins.DietExtensionService;
import com.syrotro.examples.Host;
import com.syrotro.examples.PartHost;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.utils.ComFunc;
import com.syrotro.utils.TargetManager;

/** The SmartWatch control extension, its registration and its over-target notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartWatchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PartHost host = new PartHost();

	@Test
	public void touchesChooseTheTypeAndDriveTheTraining() throws Exception {
		IMeasureService measure = Host.measure(host.service(MeasureService.class));
		// Only this display size has a control; the 220 by 176 case at the end throws instead.
		ControlExtension watch = host.smartWatch("smartwatch", 128, 128);
		assertEquals(DietExtensionService.EXTENSION_KEY, RegistrationAdapter.getExtensionRegistration(app.getPackageName()).getAsString("extension_key"));
		watch.onStart();
		host.run();
		// onResume after host.run produces the first screen, which must exist before any touch
		// lands.
		watch.onResume();
		assertNotNull(watch.getScreen());
		host.touch(watch, 20, 20); // the type icon, then the third tile: swim
		host.touch(watch, 107, 20);
		assertEquals(2, GeneralSettings.getInstance(app).getTrainingType());
		// the value panel of a swim with neither heart rate nor cadence: kcal, speed, distance
		for (int shown : new int[] { 2, 3, 0 }) {
			// Each touch at the bottom centre advances the panel. With no heart rate or cadence it
			// runs 2, 3, 0, the order listed above.
			host.touch(watch, 64, 107);
			assertEquals(shown, GeneralSettings.getInstance(app).getDispTypeViewPanel());
		}
		host.touch(watch, 107, 20); // record
		assertEquals(1, measure.getStatus());
		host.touch(watch, 107, 20); // pause button, then pause
		host.touch(watch, 20, 20);
		assertEquals(2, measure.getStatus());
		host.touch(watch, 107, 20); // record again
		assertEquals(1, measure.getStatus());
		host.touch(watch, 107, 20); // pause button, then finish
		host.touch(watch, 107, 20);
		assertEquals(0, measure.getStatus());
		watch.onStop();
	}

	@Test
	public void overTargetNoticeNamesTheCrossedTarget() throws Exception {
		host.smartWatch("smartwatch", 128, 128);
		TargetManager targets = new TargetManager(app);
		targets.setTargetValue(TargetManager.TYPE_TARGET_DURATION, 5400000);
		// The expected duration text is built with ComFunc.format, the same formatter the notice
		// uses, instead of being spelled out.
		assertTrue(notice(3), notice(3).contains("Duration:" + ComFunc.format(5400000) + "\n"));
		targets.setTargetValue(TargetManager.TYPE_TARGET_DISTANCE, 1500);
		// A distance target of 1500 shows as 1.5, so the notice scales the stored value down by
		// 1000.
		assertTrue(notice(5), notice(5).contains("Distance:1.5\n"));
	}

	/** The notification row's message for the over-target code that MeasureService sends. */
	private String notice(int code) throws Exception {
		// Sends the same action and extras MeasureService sends. The TrainingData is empty, so the
		// message text comes from the target setting.
		app.startService(new Intent(app, DietExtensionService.class).setAction(DietExtensionService.INTENT_ACTION_ADD)
				.putExtra("EXTRA_TYPE_OVER_TARGET", code).putExtra("EXTRA_TRAINING_DATA", new TrainingData()));
		host.run();
		List<InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		// The newest insert is the row for this call; earlier calls in the same test leave their
		// rows before it.
		return rows.get(rows.size() - 1).getContentValues().getAsString("message");
	}

	@Test(expected = IllegalArgumentException.class)
	public void noControlForAnotherDisplaySize() throws Exception {
		// No control matches a 220 by 176 display, and asking for one throws
		// IllegalArgumentException.
		host.smartWatch("other watch", 220, 176);
	}
}
