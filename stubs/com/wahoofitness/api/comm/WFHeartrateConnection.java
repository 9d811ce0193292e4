/* Stand-in for the Wahoo ANT+ API (WFHeartrateConnection): written from the app's callers, not the real library. */
package com.wahoofitness.api.comm;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.data.WFHeartrateData;

/**
 * A connection to a heart rate sensor.
 */
public class WFHeartrateConnection extends WFSensorConnection {

	public WFHeartrateConnection(WFHardwareConnector hardwareConnector, WFConnectionParams params) {
		super(hardwareConnector, params);
	}

	/**
	 * For a run: the sensor sends this reading.
	 */
	public void feed(WFHeartrateData data) {
		feedData(data);
	}

	/**
	 * The latest reading, or null before the first.
	 */
	public WFHeartrateData getHeartrateData() {
		return (WFHeartrateData) getLatestData();
	}
}
