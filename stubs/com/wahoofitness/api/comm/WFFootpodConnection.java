/* Stand-in for the Wahoo ANT+ API (WFFootpodConnection): written from the app's callers, not the real library. */
package com.wahoofitness.api.comm;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.data.WFFootpodData;

/**
 * A connection to a footpod sensor.
 */
public class WFFootpodConnection extends WFSensorConnection {

	public WFFootpodConnection(WFHardwareConnector hardwareConnector, WFConnectionParams params) {
		super(hardwareConnector, params);
	}

	/**
	 * For a run: the sensor sends this reading.
	 */
	public void feed(WFFootpodData data) {
		feedData(data);
	}

	/**
	 * The latest reading, or null before the first.
	 */
	public WFFootpodData getFootpodData() {
		return (WFFootpodData) getLatestData();
	}
}
