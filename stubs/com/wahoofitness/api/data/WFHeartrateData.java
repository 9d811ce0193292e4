/* Stand-in for the Wahoo ANT+ API (WFHeartrateData): written from the app's callers, not the real library. */
package com.wahoofitness.api.data;

/**
 * A heart rate reading.
 */
public class WFHeartrateData extends WFSensorData {
	/** Beats per minute. */
	public int computedHeartrate;

	public WFHeartrateData(int computedHeartrate) {
		this.computedHeartrate = computedHeartrate;
	}

	public String getFormattedHeartrate(boolean showUnits) {
		return format(computedHeartrate, 0, "bpm", showUnits);
	}
}
