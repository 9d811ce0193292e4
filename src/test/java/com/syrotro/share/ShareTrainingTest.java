package com.syrotro.share;

import static com.syrotro.examples.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.examples.Host;
import com.syrotro.service.IMeasureService;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.ui.history.SendFacebookActivity;
import com.syrotro.ui.history.SendMixiVoiceActivity;

import jp.mixi.android.sdk.MixiContainer;

/**
 * A training is shared as text (ACTION_SEND), on Facebook and on mixi Voice, after it stops
 * and from the history long-press menu; the posts are read back from the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTrainingTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("send", true).putBoolean("send_facebook", true)
				.putBoolean("send_mixi_voice", true).commit();
	}

	@Test
	public void stoppedTrainingIsSharedEachWay() throws Exception {
		prefs.edit().putString("send_comment", "Done").commit();
		// the address lookup after the stop runs at once; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		IMeasureService service = Host.measure(Host.start());
		service.startMeasure();
		service.stopMeasure();
		idle();

		String text = shareEachWay(shadowOf(app).getNextStartedActivity(),
				shadowOf(app).getNextStartedActivity(), shadowOf(app).getNextStartedActivity());
		// the type from the settings (Run); the rally line is on by default
		assertTrue(text, text.startsWith("Done Run "));
		assertTrue(text, text.endsWith(" 0kcal Across Honshu Aomori 0.00/1778.66km #SmartTraining"));
	}

	@Test
	public void storedTrainingIsSharedFromTheHistoryMenu() throws Exception {
		prefs.edit().putString("send_comment", "Nice walk").putBoolean("send_address", true)
				.putBoolean("send_duration", true).putBoolean("send_weight", true)
				.putBoolean("send_app_rally", false).putString("weight", "65.5").commit();
		TrainingData t = Host.training(System.currentTimeMillis() - 2759000, 2759000, TrainingData.TYPE_WALK, 4321, 3500, 0);
		t.setStartPlace("Kyoto");
		t.setEndPlace("Osaka");
		t.setCalories(210.9f);
		new DietDbHelper(app).insertTraining(t);
		Host.start();
		HistoryActivity history = open(HistoryActivity.class);

		Intent[] started = new Intent[3];
		for (int item = 3; item <= 5; item++) {
			// the menu's Send, Facebook or mixi Voice item
			historyMenu(history, item);
			started[item - 3] = shadowOf(history).getNextStartedActivity();
		}
		assertEquals("Nice walk Kyoto Walk [45]min 3.50km 4321steps 210kcal 65.5kg #SmartTraining",
				shareEachWay(started));
	}

	@Test
	public void facebookSessionIsKeptUntilItExpires() throws Exception {
		SharedPreferences session = app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		long valid = System.currentTimeMillis() + 3600000;
		session.edit().putString("access_token", "kept").putLong("expires_in", valid).commit();
		post("first");
		assertEquals("kept", session.getString("access_token", null));

		session.edit().putLong("expires_in", System.currentTimeMillis() - 1000).commit();
		post("second");
		// a new sign-in, saved for the next post
		assertNotEquals("kept", session.getString("access_token", null));
		assertTrue(session.getLong("expires_in", 0) > System.currentTimeMillis());
		assertEquals("second", last(Facebook.getPosts()).getString("message"));
	}

	/**
	 * Runs the started share intents: the ACTION_SEND text, the Facebook and the mixi Voice
	 * activities; checks that each posted the same text and the clipboard holds it.
	 * @return the text
	 */
	private String shareEachWay(Intent... intents) {
		String text = null;
		int ways = 0;
		for (Intent intent : intents) {
			if (Intent.ACTION_SEND.equals(intent.getAction())) {
				assertEquals("text/plain", intent.getType());
				text = intent.getStringExtra(Intent.EXTRA_TEXT);
			}
		}
		for (Intent intent : intents) {
			if (intent.getComponent() == null) {
				continue;
			}
			String className = intent.getComponent().getClassName();
			if (className.equals(SendFacebookActivity.class.getName())) {
				assertEquals(text, intent.getStringExtra(SendFacebookActivity.KEY_MESSAGE));
				assertTrue(controller(SendFacebookActivity.class, intent).get().isFinishing());
				assertEquals(text, last(Facebook.getPosts()).getString("message"));
				assertEquals(text, ((android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
			} else {
				assertEquals(SendMixiVoiceActivity.class.getName(), className);
				assertTrue(controller(SendMixiVoiceActivity.class, intent).get().isFinishing());
				assertEquals(text, last(MixiContainer.getVoices()).get("status"));
			}
			ways++;
		}
		assertEquals(2, ways);
		return text;
	}

	private void post(String message) {
		Intent intent = new Intent(app, SendFacebookActivity.class);
		intent.putExtra(SendFacebookActivity.KEY_MESSAGE, message);
		controller(SendFacebookActivity.class, intent);
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
