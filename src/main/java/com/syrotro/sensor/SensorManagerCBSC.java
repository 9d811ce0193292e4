/*
 * Speed/cadence manager: it sets the sensor type and returns current bike speed/cadence data only
 * while connected. Every read also saves the connected device number as the stored speed/cadence
 * sensor ID if none is stored yet, so a later connectSensor targets that device.
 */
package com.syrotro.sensor;

import android.content.Context;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFBikeSpeedCadenceConnection;
import com.wahoofitness.api.data.WFBikeSpeedCadenceData;

/**
 * スピードケイデンスセンサーマネージャ
 *
 */
public class SensorManagerCBSC extends SensorManager {
	private static final String TAG = SensorManagerCBSC.class.getSimpleName();

	private final SensorManagerCBSC self = this;

	/**
	 * コンストラクタ
	 * @param context
	 * @param hw
	 */
	public SensorManagerCBSC(Context context, WFHardwareConnector hw) {
		super(context, hw);
		// bike speed/cadence sensor type
		this.mSensorType = 8;
	}

	/**
	 * スピードケイデンスセンサーの接続情報を取得する
	 * @return 接続情報
	 */
	private WFBikeSpeedCadenceConnection getBikeSpeedCadenceConnection() {
		WFBikeSpeedCadenceConnection retVal = null;

		//型編集
		if (mConnection instanceof WFBikeSpeedCadenceConnection) {
			retVal = (WFBikeSpeedCadenceConnection) mConnection;
			int connectedSensorId = mConnection.getDeviceNumber();
			Short storedSensorId = settings.getSensorIdCbsc();
			//設定されていなければ接続済のセンサーIDを設定する
			if (storedSensorId == null) {
				if (connectedSensorId != 0) {
					settings.setSensorIdCbsc((short) connectedSensorId);
				}
			}
		}
		return retVal;
	}

	/**
	 * データを取得する
	 * @return データ
	 */
	public WFBikeSpeedCadenceData getData() {
		WFBikeSpeedCadenceData retVal = null;

		WFBikeSpeedCadenceConnection bscConnection = getBikeSpeedCadenceConnection();
		if (bscConnection != null) {
			// A connection that exists but is not connected yields null, which hwConnHasData turns
			// into null speed, cadence and distance.
			if (bscConnection.isConnected()) {
				retVal = bscConnection.getBikeSpeedCadenceData();
			}
		}
		return retVal;
	}
}
