/* Stand-in for the Wahoo ANT+ API (WFHardwareConnector): a device with an ANT radio, written from the app's callers, not the real library. */
package com.wahoofitness.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wahoofitness.api.WFHardwareConnectorTypes.WFAntError;
import com.wahoofitness.api.WFHardwareConnectorTypes.WFHardwareState;
import com.wahoofitness.api.comm.WFBikeSpeedCadenceConnection;
import com.wahoofitness.api.comm.WFConnectionParams;
import com.wahoofitness.api.comm.WFFootpodConnection;
import com.wahoofitness.api.comm.WFHeartrateConnection;
import com.wahoofitness.api.comm.WFSensorConnection;
import com.wahoofitness.api.comm.WFSensorConnection.WFSensorConnectionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The ANT radio of this device. One instance at a time (getInstance); connectAnt makes it READY,
 * sensor connections open on the main looper, and while READY and not suspended a timer calls
 * {@link Callback#hwConnHasData()} every sample rate ms. A run feeds sensor data through the
 * connections (see {@link WFSensorConnection#feed}); {@link #peekInstance()} gives it the connector.
 */
public class WFHardwareConnector {

	/**
	 * Events of the radio and its sensors.
	 */
	public interface Callback {
		void hwConnAntError(WFAntError error);
		void hwConnConnectedSensor(WFSensorConnection connection);
		void hwConnConnectionRestored();
		void hwConnDisconnectedSensor(WFSensorConnection connection);
		void hwConnHasData();
		void hwConnStateChanged(WFHardwareState state);
	}

	private static WFHardwareConnector sInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<WFSensorConnection> mConnections = new ArrayList<WFSensorConnection>();
	private Callback mCallback;
	private WFHardwareState mState = WFHardwareState.WF_HARDWARE_STATE_DISABLED;
	private WFDisplaySettings mDisplaySettings = new WFDisplaySettings();
	private int mSampleRate = 1000;
	private boolean mSampleTimerDataCheck = false;
	private boolean mSuspended = false;

	private final Runnable mSampleTimer = new Runnable() {
		@Override
		public void run() {
			if (mState != WFHardwareState.WF_HARDWARE_STATE_READY || mSuspended) {
				return;
			}
			// With the data check on, a tick without any connected sensor data is skipped.
			if (!mSampleTimerDataCheck || hasData()) {
				if (mCallback != null) {
					mCallback.hwConnHasData();
				}
			}
			mHandler.postDelayed(this, mSampleRate);
		}
	};

	private WFHardwareConnector(Context context, Callback callback) {
		mCallback = callback;
	}

	/**
	 * This device stand-in has an ANT radio.
	 */
	public static boolean hasAntSupport(Context context) {
		return true;
	}

	/**
	 * The ANT service is always present here, so there is nothing to install.
	 */
	public static void installAntService(Context context) {
	}

	/**
	 * Returns the connector, created on first use; a later call hands it the new callback.
	 */
	public static synchronized WFHardwareConnector getInstance(Context context, Callback callback) {
		if (sInstance == null) {
			sInstance = new WFHardwareConnector(context, callback);
		} else {
			sInstance.mCallback = callback;
		}
		return sInstance;
	}

	/**
	 * For a run: the connector the app holds, or null before getInstance and after destroy.
	 */
	public static synchronized WFHardwareConnector peekInstance() {
		return sInstance;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public void setSampleTimerDataCheck(boolean check) {
		mSampleTimerDataCheck = check;
	}

	public WFDisplaySettings getDisplaySettings() {
		return mDisplaySettings;
	}

	public void setDisplaySettings(WFDisplaySettings settings) {
		mDisplaySettings = settings;
	}

	public WFHardwareState getCurrentState() {
		return mState;
	}

	/**
	 * Turns the radio on; the callback hears READY.
	 */
	public void connectAnt() throws WFAntException {
		setReady();
	}

	/**
	 * Takes the radio even if another application holds it.
	 */
	public void forceAntConnection(String applicationName) {
		setReady();
	}

	private void setReady() {
		if (mState != WFHardwareState.WF_HARDWARE_STATE_READY) {
			mState = WFHardwareState.WF_HARDWARE_STATE_READY;
			startSampleTimer();
			if (mCallback != null) {
				mCallback.hwConnStateChanged(mState);
			}
		}
	}

	/**
	 * Stops the sample timer; connections stay open.
	 */
	public boolean suspend() {
		mSuspended = true;
		mHandler.removeCallbacks(mSampleTimer);
		return true;
	}

	/**
	 * Restarts the sample timer for the given callback and tells it the connections are back.
	 */
	public boolean resume(Callback callback) {
		mCallback = callback;
		mSuspended = false;
		startSampleTimer();
		if (mState == WFHardwareState.WF_HARDWARE_STATE_READY && mCallback != null) {
			mCallback.hwConnConnectionRestored();
		}
		return true;
	}

	/**
	 * Turns the radio off and drops every connection; getInstance then makes a new connector.
	 */
	public void destroy() {
		mHandler.removeCallbacks(mSampleTimer);
		mState = WFHardwareState.WF_HARDWARE_STATE_DISABLED;
		for (WFSensorConnection connection : getConnections()) {
			connection.setConnectionStatus(WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_IDLE, false);
		}
		synchronized (mConnections) {
			mConnections.clear();
		}
		synchronized (WFHardwareConnector.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	/**
	 * Opens a connection to a sensor of params.sensorType (8 bike speed/cadence, 16 footpod, 32
	 * heart rate); null for another type. It starts CONNECTING and is CONNECTED on the next turn
	 * of the main looper, after the caller has set its callback.
	 */
	public WFSensorConnection initSensorConnection(WFConnectionParams params) {
		final WFSensorConnection connection;
		switch (params.sensorType) {
		case 8:
			connection = new WFBikeSpeedCadenceConnection(this, params);
			break;
		case 16:
			connection = new WFFootpodConnection(this, params);
			break;
		case 32:
			connection = new WFHeartrateConnection(this, params);
			break;
		default:
			return null;
		}
		synchronized (mConnections) {
			mConnections.add(connection);
		}
		connection.setConnectionStatus(WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_CONNECTING, true);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connection.getConnectionStatus() == WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_CONNECTING) {
					connection.setConnectionStatus(WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_CONNECTED, true);
					if (mCallback != null) {
						mCallback.hwConnConnectedSensor(connection);
					}
				}
			}
		});
		return connection;
	}

	/**
	 * The open connections of a sensor type, oldest first, or null when there are none.
	 */
	public WFSensorConnection[] getSensorConnections(short sensorType) {
		List<WFSensorConnection> list = new ArrayList<WFSensorConnection>();
		for (WFSensorConnection connection : getConnections()) {
			if (connection.getSensorType() == sensorType) {
				list.add(connection);
			}
		}
		return list.isEmpty() ? null : list.toArray(new WFSensorConnection[list.size()]);
	}

	/**
	 * Called by a connection that was asked to disconnect: it goes IDLE and invalid on the next
	 * turn of the main looper.
	 */
	public void closeSensorConnection(final WFSensorConnection connection) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mConnections) {
					mConnections.remove(connection);
				}
				connection.setConnectionStatus(WFSensorConnectionStatus.WF_SENSOR_CONNECTION_STATUS_IDLE, false);
				if (mCallback != null) {
					mCallback.hwConnDisconnectedSensor(connection);
				}
			}
		});
	}

	private List<WFSensorConnection> getConnections() {
		synchronized (mConnections) {
			return new ArrayList<WFSensorConnection>(mConnections);
		}
	}

	private boolean hasData() {
		for (WFSensorConnection connection : getConnections()) {
			if (connection.isConnected() && connection.hasData()) {
				return true;
			}
		}
		return false;
	}

	private void startSampleTimer() {
		mHandler.removeCallbacks(mSampleTimer);
		mHandler.postDelayed(mSampleTimer, mSampleRate);
	}
}
