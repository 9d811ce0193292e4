/*
 * A long press on Start of the training screen either hands measuring off to another phone through
 * an external app or offers to install that app. Without the package, a confirm dialog leads to a
 * store view intent for it. With the package installed, the screen starts the app for a result,
 * wrapping an intent that opens TrainActivity on the other phone and measures at once. The result
 * code then decides: an error code shows the helper's error toast and leaves the local service
 * idle, while 9 or RESULT_OK start measuring on this phone too.
 */
package com.syrotro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.syrotro.R;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.kushikatsu.KushikatsuHelper;
import com.syrotro.service.IMeasureService;
import com.syrotro.ui.train.TrainActivity;

/**
 * A long press on Start of the training screen hands "start measuring" to another phone
 * through the KuShiKaTsu app, or offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class KushikatsuTest {

	/**
	 * This is the measure service bound by Host.start; its status reads 0 when idle and 1 while
	 * measuring.
	 */
	private IMeasureService service;
	private TrainActivity train;

	@Before
	public void setUp() {
		// Training type T4 is expected to reach the other phone as KEY_SHORTCUT 4.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("training_type", "T4").commit();
		service = Host.measure(Host.start());
	}

	private void longPressStart() {
		// The remote intent carries the same MODE extra that opened this screen.
		train = Ui.controller(TrainActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrainActivity.class).putExtra("MODE", 1)).get();
		// performLongClick returns true only when a long-click listener consumed the press.
		assertTrue(train.findViewById(R.id.train_activity_button_start).performLongClick());
		// The dialog or the started activity appears only after the main looper runs its posted
		// work.
		Ui.idle();
	}

	@Test
	public void withoutTheAppItsInstallIsOffered() {
		longPressStart();
		assertEquals(train.getString(R.string.message_confirm_install_kushikatsu),
				shadowOf(Ui.dialog()).getMessage().toString());
		// The positive button opens the store page of the package.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(train).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=jp.andeb.kushikatsu", store.getDataString());
	}

	@Test
	public void theOtherPhoneIsToldToMeasureAndTheResultIsHandled() throws Exception {
		PackageInfo kushikatsu = new PackageInfo();
		kushikatsu.packageName = "jp.andeb.kushikatsu";
		kushikatsu.versionCode = 1;
		// The shadow package manager only knows packages registered here, and the app checks for
		// this one before sending.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kushikatsu);
		longPressStart();

		Intent send = shadowOf(train).getNextStartedActivityForResult().intent;
		// what the KuShiKaTsu app reads
		assertEquals("jp.andeb.kushikatsu.FELICA_INTENT", send.getAction());
		assertEquals(15, send.getIntExtra("EXTRA_SEND_TIMEOUT", 0));
		Intent remote = send.getParcelableExtra("EXTRA_INTENT");
		assertEquals(TrainActivity.class.getName(), remote.getComponent().getClassName());
		assertEquals(4, remote.getIntExtra("KEY_SHORTCUT", -1));
		assertEquals(1, remote.getIntExtra("MODE", -1));
		assertTrue(remote.getBooleanExtra("key_measure_now", false));

		// a failed handoff explains itself and measures nothing
		int timeout = Activity.RESULT_FIRST_USER + 5;
		shadowOf(train).receiveResult(send, timeout, null);
		assertEquals(KushikatsuHelper.createErrorMessage(train, timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(0, service.getStatus());

		// sent (9) or OK: this phone starts measuring too
		shadowOf(train).receiveResult(send, 9, null);
		assertEquals(1, service.getStatus());
		// Measuring is stopped between the two checks, so RESULT_OK is shown to start it again
		// rather than leaving it running from code 9.
		service.stopMeasure();
		shadowOf(train).receiveResult(send, Activity.RESULT_OK, null);
		assertEquals(1, service.getStatus());
	}
}
