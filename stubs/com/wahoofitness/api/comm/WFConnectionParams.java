/* Stand-in for the Wahoo ANT+ API (WFConnectionParams): written from the app's callers, not the real library. */
package com.wahoofitness.api.comm;

/**
 * What {@link com.wahoofitness.api.WFHardwareConnector#initSensorConnection} connects to.
 */
public class WFConnectionParams {

	/**
	 * One ANT device by number (the transmission type plays no part here).
	 */
	public static class WFDeviceParams {
		public short deviceNumber;

		public WFDeviceParams(short deviceNumber, byte transmissionType) {
			this.deviceNumber = deviceNumber;
		}
	}

	/** 8 bike speed/cadence, 16 footpod, 32 heart rate. */
	public short sensorType;
	/** The device to pair with; null searches for any device of the type. */
	public WFDeviceParams device1;
}
