/*
 * Base class for one ANT+ sensor connection on a shared hardware connector. A subclass sets
 * mSensorType. connectSensor then opens a connection only when idle, and disconnectSensor detaches
 * or disconnects depending on the current state. The manager registers itself as the connection
 * callback and drops its reference once the connection reports it is no longer valid. getState
 * then falls back to IDLE, so a later connectSensor starts a new connection.
 */
package com.syrotro.sensor;

import android.content.Context;

import com.syrotro.common.utils.Log;
import com.syrotro.settings.GeneralSettings;
import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFConnectionParams;
import com.wahoofitness.api.comm.WFConnectionParams.WFDeviceParams;
import com.wahoofitness.api.comm.WFSensorConnection;
import com.wahoofitness.api.comm.WFSensorConnection.WFSensorConnectionStatus;

/**
 * センサーマネージャ
 *
 */
public class SensorManager implements WFSensorConnection.Callback {
	private static final String TAG = SensorManager.class.getSimpleName();

	private final SensorManager self = this;
	/**
	 * Null means no connection, which getState reports as IDLE.
	 */
	protected WFSensorConnection mConnection;
	protected WFHardwareConnector mHardwareConnector;
	protected Context context;
	/**
	 * Zero until a subclass constructor sets it. It selects the sensor type for new connections
	 * and for restoreConnectionState.
	 */
	protected short mSensorType;
	protected GeneralSettings settings;

	/**
	 * コンストラクタ
	 * @param context
	 * @param hw
	 */
	public SensorManager(Context context, WFHardwareConnector hw) {
		super();
		this.context = context;
		this.mHardwareConnector = hw;
		this.settings = GeneralSettings.getInstance(context);
	}

	/**
	 * ANT+センサーの接続状態を取得する
	 * @return 接続状態
	 */
	public WFSensorConnectionStatus getState() {
		WFSensorConnectionStatus retVal = WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_IDLE;
		if (mConnection != null) {
			// Get the current state of the connection
			retVal = mConnection.getConnectionStatus();
		}
		return retVal;
	}

	@Override
	public void connectionStateChanged(WFSensorConnectionStatus connState) {
		if (mConnection != null) {
			// An invalid connection is detached and forgotten, which is how a disconnect started
			// by disconnectSensor ends up IDLE.
			if (!mConnection.isValid()) {
				Log.w("SmartTraining", "wf connectionStateChanged() setCallback null");
				mConnection.setCallback(null);
				mConnection = null;
			}
		}
	}

	/**
	 * センサーに接続する
	 * @param sensorId
	 * @return result
	 */
	protected boolean connectSensor(Short sensorId) {
		// Without a connector this returns false and does nothing.
		boolean retVal = mHardwareConnector != null;
		if (retVal) {
			// IDLE starts a new connection. CONNECTING and CONNECTED keep the current one and
			// return true. DISCONNECTING returns false.
			switch (getState()) {
			case WF_SENSOR_CONNECTION_STATUS_IDLE:
				WFConnectionParams connectionParams = new WFConnectionParams();
				connectionParams.sensorType = mSensorType;
				// A null ID leaves device1 unset, so the params name only the sensor type. A
				// stored ID such as 12345 is put into device1.
				if (sensorId != null) {
					connectionParams.device1 = new WFDeviceParams(sensorId, (byte) 1);
				}
				mConnection = mHardwareConnector.initSensorConnection(connectionParams);
				if (mConnection != null) {
					// If initSensorConnection returns null, mConnection stays null yet the result
					// is still true.
					mConnection.setCallback(this);
				}
				break;
			case WF_SENSOR_CONNECTION_STATUS_CONNECTING:
				// fall through
			case WF_SENSOR_CONNECTION_STATUS_CONNECTED:
				break;
			case WF_SENSOR_CONNECTION_STATUS_DISCONNECTING:
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	/**
	 * ANT+センサーの接続を解除する
	 * @return result
	 */
	protected boolean disconnectSensor() {
		// False when there is no connection to act on.
		boolean retVal = mConnection != null;
		if (retVal) {
			switch (getState()) {
			// An idle connection is just detached. The other states call disconnect and keep the
			// reference until connectionStateChanged sees it invalid.
			case WF_SENSOR_CONNECTION_STATUS_IDLE:
				if (mConnection != null) {
					mConnection.setCallback(null);
					mConnection = null;
				}
				break;
			case WF_SENSOR_CONNECTION_STATUS_CONNECTING:
				// fall through
			case WF_SENSOR_CONNECTION_STATUS_CONNECTED:
				// fall through
			case WF_SENSOR_CONNECTION_STATUS_DISCONNECTING:
				mConnection.disconnect();
				break;
			}
		}
		return retVal;
	}

	/**
	 * 中断時に接続を再確立する
	 * @return result
	 */
	public boolean restoreConnectionState() {

		// Takes the first connection of this type from the connector. A null array returns false
		// and leaves mConnection as it was.
		WFSensorConnection [] connections = mHardwareConnector.getSensorConnections(mSensorType);
		boolean retVal = connections != null;

		if (retVal) {
			mConnection = connections[0];
			mConnection.setCallback(this);
		}
		return retVal;
	}
}
