/* Stand-in for the Wahoo ANT+ API (sensor data base): written from the app's callers, not the real library. */
package com.wahoofitness.api.data;

import android.os.SystemClock;

import com.wahoofitness.api.WFDisplaySettings;

import java.util.Locale;

/**
 * One reading of a sensor. The formatted values follow the display settings of the connector:
 * metric or imperial units, and staleDataString once the reading is older than staleDataTimeout.
 */
public abstract class WFSensorData {
	/** SystemClock.uptimeMillis() when the reading arrived; set by the connection. */
	public long timestamp;
	/** Set by the connection when the reading is handed out. */
	public WFDisplaySettings displaySettings = new WFDisplaySettings();

	protected boolean isMetric() {
		return displaySettings.useMetricUnits;
	}

	/**
	 * Formats a value with the given number of decimals (dot as separator), the unit appended when
	 * showUnits is set; staleDataString for a stale reading.
	 */
	protected String format(double value, int decimals, String unit, boolean showUnits) {
		if (SystemClock.uptimeMillis() - timestamp > displaySettings.staleDataTimeout * 1000) {
			return displaySettings.staleDataString;
		}
		String text = String.format(Locale.US, "%." + decimals + "f", value);
		return showUnits ? text + " " + unit : text;
	}

	/**
	 * metres to km, or to miles when imperial.
	 */
	protected String formatDistance(double metres, boolean showUnits) {
		if (isMetric()) {
			return format(metres / 1000.0, 2, "km", showUnits);
		}
		return format(metres / 1609.344, 2, "mi", showUnits);
	}

	/**
	 * m/s to km/h, or to mph when imperial.
	 */
	protected String formatSpeed(double metresPerSecond, boolean showUnits) {
		if (isMetric()) {
			return format(metresPerSecond * 3.6, 1, "km/h", showUnits);
		}
		return format(metresPerSecond * 3600.0 / 1609.344, 1, "mph", showUnits);
	}
}
