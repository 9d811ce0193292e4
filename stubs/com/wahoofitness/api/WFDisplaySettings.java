/* Stand-in for the Wahoo ANT+ API (WFDisplaySettings): written from the app's callers, not the real library. */
package com.wahoofitness.api;

/**
 * How the data classes format their values (getFormatted*). Kept by {@link WFHardwareConnector}.
 */
public class WFDisplaySettings {
	/** true: km and km/h, false: miles and mph. */
	public boolean useMetricUnits = true;
	/** Wheel circumference in metres, turns wheel revolutions into distance and speed. */
	public float bikeWheelCircumference = 2.07f;
	/** Seconds; kept as the app sets it. */
	public float bikeCoastingTimeout = 2;
	/** Text a formatted value shows once its data is older than staleDataTimeout. */
	public String staleDataString = "--";
	/** Seconds after which data counts as stale. */
	public float staleDataTimeout = 2;
}
