package com.syrotro.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wall time (ms) of the last measuring tick. It is kept in its own preferences file, so it
 * survives the service being re-created and its writes every second do not reach the listeners of
 * the default preferences.
 */
public class MeasureTimestamp {

	private static final String PREF_NAME = "measure_timestamp";
	private static final String PREF_KEY_MEASURE_TIMESTAMP = "pref_key_measure_timestamp";

	private static MeasureTimestamp instance = null;

	private SharedPreferences settings;

	private MeasureTimestamp(Context context) {
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MeasureTimestamp getInstance(Context context) {
		if (instance == null) {
			instance = new MeasureTimestamp(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns 0 when no tick has been recorded yet.
	 */
	public long getMeasureTimestamp() {
		return settings.getLong(PREF_KEY_MEASURE_TIMESTAMP, 0L);
	}

	public void setMeasureTimestamp(long timestamp) {
		settings.edit().putLong(PREF_KEY_MEASURE_TIMESTAMP, timestamp).commit();
	}
}
