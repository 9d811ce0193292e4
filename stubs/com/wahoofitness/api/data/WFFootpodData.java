/* Stand-in for the Wahoo ANT+ API (WFFootpodData): written from the app's callers, not the real library. */
package com.wahoofitness.api.data;

/**
 * A footpod reading.
 */
public class WFFootpodData extends WFSensorData {
	/** Strides per minute. */
	public float cadence;
	/** Metres since the sensor started. */
	public float accumulatedDistance;
	/** Metres per second. */
	public float speed;
	/** Strides since the sensor started. */
	public long accumulatedStride;

	public WFFootpodData(float cadence, float accumulatedDistance, float speed, long accumulatedStride) {
		this.cadence = cadence;
		this.accumulatedDistance = accumulatedDistance;
		this.speed = speed;
		this.accumulatedStride = accumulatedStride;
	}

	public String getFormattedCadence(boolean showUnits) {
		return format(cadence, 0, "spm", showUnits);
	}

	/** km, or miles when imperial. */
	public String getFormattedDistance(boolean showUnits) {
		return formatDistance(accumulatedDistance, showUnits);
	}

	/** km/h, or mph when imperial. */
	public String getFormattedSpeed(boolean showUnits) {
		return formatSpeed(speed, showUnits);
	}
}
