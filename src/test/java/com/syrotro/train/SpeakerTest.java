/*
 * Checks the distance notices of a measured training. Each full kilometre gives a spoken total and
 * a vibrating notification. The training screen starts a voice data check and offers an install
 * when the data is missing. The lap line is built in miles. TrainingHost's fix and advance place
 * each GPS fix and move Robolectric's clock, so the test alone sets every distance and time.
 */
package com.syrotro.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.syrotro.data.TrainingData;
import com.syrotro.examples.Host;
import com.syrotro.examples.Ui;
import com.syrotro.tts.Speaker;
import com.syrotro.ui.train.TrainActivity;

/** Distance notices by voice and vibration. */
public class SpeakerTest extends TrainingHost {

	@Test
	public void everyKilometreSpeaksTheTotalAndVibrates() throws Exception {
		// Started before the first fix so that all the fixes below fall inside the measurement.
		Host.measure(service).startMeasure();
		// 0.005 degrees of latitude are 556 m, walked in 2 minutes
		fix(35.0, 139.0);
		advance(120000, false);
		fix(35.005, 139.0);
		// 556 m is short of the first kilometre, so no speech engine has been made yet.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		advance(120000, false);
		// 0.010 degrees is about 1112 m after 4 minutes, past 1 km, matching the spoken "4 minutes
		// 0 seconds, at 1 kilometers".
		fix(35.010, 139.0);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the engine comes up with the language
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		// The init callback is fired by hand, and the spoken text is read only after it.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Total time   4 minutes 0 seconds, at 1 kilometers.", shadowOf(tts).getLastSpokenText());
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The vibrating notice has id 5 and a pattern of four values.
		assertEquals(4, shadowOf(notices).getNotification(5).vibrate.length);

		// once a kilometre; without vibration when that is off
		notices.cancel(5);
		advance(60000, false);
		fix(35.013, 139.0);
		// 0.013 degrees is about 1446 m, still inside the second kilometre, so no new engine is
		// made.
		assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		prefs.edit().putBoolean("pref_key_notify_distance_vibrate", false).commit();
		advance(120000, false);
		fix(35.019, 139.0);
		// 0.019 degrees is about 2113 m, the 2 km mark: a new engine shows a notice was made, yet
		// with vibration off no notification 5 follows.
		assertNotSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(shadowOf(notices).getNotification(5));
	}

	@Test
	public void trainingScreenChecksTheVoiceDataAndOffersItsInstall() {
		TrainActivity activity = Ui.controller(TrainActivity.class, measureIntent()).get();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void lapNoticeInMilesSpeaksTheTimesInAnyZone() {
		TimeZone zone = TimeZone.getDefault();
		// Unit system "1" and notice type "1" give miles and the lap form of the line, as the
		// expected text shows.
		prefs.edit().putString("pref_key_unit_system", "1").putString("pref_key_notify_distance_type", "1").commit();
		TrainingData training = new TrainingData();
		// 3300 m is about 2.05 miles, spoken as "at 2 miles".
		training.setDistance(3300);
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// 3723000 ms is 1 h 2 min 3 s of total time, and the lap of 3665000 ms is 1 h 1 min 5
			// s; neither zone's offset shifts them.
			training.setTimeSpan(3723000);
			assertEquals("1 miles. Lap time 1 hours 1 minutes 5 seconds, at 2 miles. Total time 1 hours 2 minutes 3 seconds.",
					Speaker.createSpeak(app, training, 3665000));
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			training.setTimeSpan(45000);
			// Hour and minute parts that are zero are left as blanks, not dropped, hence the
			// leading spaces.
			assertEquals("1 miles. Lap time     45 seconds, at 2 miles. Total time     45 seconds.",
					Speaker.createSpeak(app, training, 45000));
		} finally {
			// Restores the JVM's zone so that later tests don't inherit Kolkata.
			TimeZone.setDefault(zone);
		}
	}
}
