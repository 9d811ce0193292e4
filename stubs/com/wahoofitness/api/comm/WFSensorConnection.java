/* Stand-in for the Wahoo ANT+ API (WFSensorConnection): a sensor link, written from the app's callers, not the real library. */
package com.wahoofitness.api.comm;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.data.WFSensorData;

/**
 * A connection to one ANT sensor. The data it reports is what a run feeds it ({@link #feed}).
 */
public abstract class WFSensorConnection {

	/**
	 * Connection state changes.
	 */
	public interface Callback {
		void connectionStateChanged(WFSensorConnectionStatus connState);
	}

	public enum WFSensorConnectionStatus {
		WF_SENSOR_CONNECTION_STATUS_IDLE,
		WF_SENSOR_CONNECTION_STATUS_CONNECTING,
		WF_SENSOR_CONNECTION_STATUS_CONNECTED,
		WF_SENSOR_CONNECTION_STATUS_DISCONNECTING,
	}

	private final WFHardwareConnector mHardwareConnector;
	private final short mSensorType;
	private final int mDeviceNumber;
	private Callback mCallback;
	private WFSensorConnectionStatus mStatus = WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_IDLE;
	private boolean mValid = true;
	private WFSensorData mData;

	protected WFSensorConnection(WFHardwareConnector hardwareConnector, WFConnectionParams params) {
		mHardwareConnector = hardwareConnector;
		mSensorType = params.sensorType;
		mDeviceNumber = params.device1 != null ? params.device1.deviceNumber : 0;
	}

	public short getSensorType() {
		return mSensorType;
	}

	/**
	 * The number of the paired device; 0 for a search for any device.
	 */
	public int getDeviceNumber() {
		return mDeviceNumber;
	}

	public WFSensorConnectionStatus getConnectionStatus() {
		return mStatus;
	}

	public boolean isConnected() {
		return mStatus == WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_CONNECTED;
	}

	/**
	 * false once the connection has closed; it is not used again.
	 */
	public boolean isValid() {
		return mValid;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Goes DISCONNECTING now and IDLE (invalid) on the next turn of the main looper.
	 */
	public void disconnect() {
		if (mValid && mStatus != WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_DISCONNECTING) {
			setConnectionStatus(WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_DISCONNECTING, true);
			mHardwareConnector.closeSensorConnection(this);
		}
	}

	/**
	 * Called by the connector: sets the state and tells the callback.
	 */
	public void setConnectionStatus(WFSensorConnectionStatus status, boolean valid) {
		mStatus = status;
		mValid = valid;
		Callback callback = mCallback;
		if (callback != null) {
			callback.connectionStateChanged(status);
		}
	}

	/**
	 * For a run: the sensor sends data. It is stamped with the time it arrives and kept as the
	 * latest reading.
	 */
	protected void feedData(WFSensorData data) {
		data.timestamp = android.os.SystemClock.uptimeMillis();
		mData = data;
	}

	/**
	 * The latest reading, formatted with the connector's display settings, or null.
	 */
	protected WFSensorData getLatestData() {
		WFSensorData data = mData;
		if (data != null) {
			data.displaySettings = mHardwareConnector.getDisplaySettings();
		}
		return data;
	}

	public boolean hasData() {
		return mData != null;
	}
}
