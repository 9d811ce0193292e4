/*
 * Footpod manager: it sets the sensor type and returns footpod data only while connected. It
 * stores the connected device number as the footpod sensor ID when none is saved, so subsequent
 * connectSensor calls ask for that device. AntManager also calls restoreConnectionState on this
 * manager.
 */
package com.syrotro.sensor;

import android.content.Context;

import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.comm.WFFootpodConnection;
import com.wahoofitness.api.data.WFFootpodData;

/**
 * フットポッドセンサーマネージャ
 *
 */
public class SensorManagerSDM extends SensorManager {
	private static final String TAG = SensorManagerSDM.class.getSimpleName();

	private final SensorManagerSDM self = this;

	/**
	 * コンストラクタ
	 * @param context
	 * @param hw
	 */
	public SensorManagerSDM(Context context, WFHardwareConnector hw) {
		super(context, hw);
		// footpod sensor type
		this.mSensorType = 16;
	}

	/**
	 * フットポッドセンサーの接続情報を取得する
	 * @return 接続状況
	 */
	private WFFootpodConnection getFootpodConnection() {
		WFFootpodConnection retVal = null;

		//型編集
		if( mConnection instanceof WFFootpodConnection ) {
			retVal = (WFFootpodConnection)mConnection;
			int connectedSensorId = mConnection.getDeviceNumber();
			Short storedSensorId = settings.getSensorIdSdm();
			//設定されていなければ接続済のセンサーIDを設定する
			if (storedSensorId == null) {
				if (connectedSensorId != 0) {
					settings.setSensorIdSdm((short) connectedSensorId);
				}
			}
		}
		return retVal;
	}

	/**
	 * データを取得する
	 * @return データ
	 */
	public WFFootpodData getData() {
		WFFootpodData retVal = null;
		WFFootpodConnection footpodConnection = getFootpodConnection();
		if( footpodConnection != null ) {
			// While connecting, this returns null, so cadence, distance, speed and stride stay
			// null unless a speed/cadence sensor supplies them.
			if( footpodConnection.isConnected() ){
				retVal = footpodConnection.getFootpodData();
			}
		}
		return retVal;
	}
}
