/* Stand-in for the Wahoo ANT+ API (WFBikeSpeedCadenceData): written from the app's callers, not the real library. */
package com.wahoofitness.api.data;

/**
 * A bike speed/cadence reading. Distance and speed come from the wheel revolutions and the
 * bikeWheelCircumference of the display settings.
 */
public class WFBikeSpeedCadenceData extends WFSensorData {
	/** Crank revolutions per minute. */
	public float crankRpm;
	/** Wheel revolutions per minute. */
	public float wheelRpm;
	/** Wheel revolutions since the sensor started. */
	public long accumulatedWheelRevolutions;

	public WFBikeSpeedCadenceData(float crankRpm, float wheelRpm, long accumulatedWheelRevolutions) {
		this.crankRpm = crankRpm;
		this.wheelRpm = wheelRpm;
		this.accumulatedWheelRevolutions = accumulatedWheelRevolutions;
	}

	public String getFormattedCadence(boolean showUnits) {
		return format(crankRpm, 0, "rpm", showUnits);
	}

	/** km, or miles when imperial. */
	public String getFormattedDistance(boolean showUnits) {
		return formatDistance(accumulatedWheelRevolutions * (double) displaySettings.bikeWheelCircumference, showUnits);
	}

	/** km/h, or mph when imperial. */
	public String getFormattedSpeed(boolean showUnits) {
		return formatSpeed(wheelRpm * (double) displaySettings.bikeWheelCircumference / 60.0, showUnits);
	}
}
