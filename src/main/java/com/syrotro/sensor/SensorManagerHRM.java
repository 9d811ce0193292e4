/*
 * Heart rate manager: it sets the sensor type and returns heart rate data only while the
 * connection is connected. It records the connected device number as the stored heart rate sensor
 * ID the first time one is seen, so later connects reuse that device.
 */
package com.syrotro.sensor;

import android.content.Context;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFHeartrateConnection;
import com.wahoofitness.api.data.WFHeartrateData;

/**
 * 心拍センサーマネージャ
 *
 */
public class SensorManagerHRM extends SensorManager {
	private static final String TAG = SensorManagerHRM.class.getSimpleName();

	private final SensorManagerHRM self = this;

	/**
	 * コンストラクタ
	 * @param context
	 * @param hw
	 */
	public SensorManagerHRM(Context context, WFHardwareConnector hw) {
		super(context, hw);
		// heart rate sensor type
		this.mSensorType = 32;
	}

	/**
	 * 心拍センサーの接続情報を取得する
	 * @return 接続状況
	 */
	private WFHeartrateConnection getHeartrateConnection() {
		WFHeartrateConnection retVal = null;
		//型編集
		if( mConnection instanceof WFHeartrateConnection ) {
			retVal = (WFHeartrateConnection)mConnection;
			int connectedSensorId = mConnection.getDeviceNumber();
			Short storedSensorId = settings.getSensorIdHrm();
			//設定されていなければ接続済のセンサーIDを設定する
			if (storedSensorId == null) {
				if (connectedSensorId != 0) {
					settings.setSensorIdHrm((short) connectedSensorId);
				}
			}
		}
		return retVal;
	}

	/**
	 * データを取得する
	 * @return データ
	 */
	public WFHeartrateData getData() {
		WFHeartrateData retVal = null;
		WFHeartrateConnection heartrateConnection = getHeartrateConnection();
		if( heartrateConnection != null ) {
			// Not yet connected gives null, and AntManager then reports a null heart rate for that
			// tick.
			if( heartrateConnection.isConnected() ){
				retVal = heartrateConnection.getHeartrateData();
			}
		}
		return retVal;
	}
}
