/* Stand-in for the Wahoo ANT+ API (WFBikeSpeedCadenceConnection): written from the app's callers, not the real library. */
package com.wahoofitness.api.comm;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.data.WFBikeSpeedCadenceData;

/**
 * A connection to a bike speed/cadence sensor.
 */
public class WFBikeSpeedCadenceConnection extends WFSensorConnection {

	public WFBikeSpeedCadenceConnection(WFHardwareConnector hardwareConnector, WFConnectionParams params) {
		super(hardwareConnector, params);
	}

	/**
	 * For a run: the sensor sends this reading.
	 */
	public void feed(WFBikeSpeedCadenceData data) {
		feedData(data);
	}

	/**
	 * The latest reading, or null before the first.
	 */
	public WFBikeSpeedCadenceData getBikeSpeedCadenceData() {
		return (WFBikeSpeedCadenceData) getLatestData();
	}
}
