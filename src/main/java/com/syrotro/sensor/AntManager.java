/*
 * Bridges the app to ANT+ sensors through a hardware connector. When ANT is supported, the
 * constructor creates the connector with the given sample rate, applies display settings and
 * connects the radio. When the connector later reports READY, settings are reapplied and one
 * sensor manager is built and connected for each enabled type (footpod, speed/cadence, heart
 * rate). On each sample tick, hwConnHasData reads whichever managers exist into one shared
 * AntSensorData and hands it to the subclass through onUpdateDataFromSensor. Most public methods
 * check the connector for null, so without ANT support or after the service-missing path they do
 * nothing or report false or DISABLED.
 */
package com.syrotro.sensor;

import android.content.Context;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.utils.Log;
import com.syrotro.data.AntSensorData;
import com.syrotro.settings.GeneralSettings;
import com.wahoofitness.api.WFAntException;
import com.wahoofitness.api.WFAntNotSupportedException;
import com.wahoofitness.api.WFAntServiceNotInstalledException;
import com.wahoofitness.api.WFDisplaySettings;
import com.wahoofitness.api.WFHardwareConnector;
import com.wahoofitness.api.WFHardwareConnectorTypes.WFAntError;
import com.wahoofitness.api.WFHardwareConnectorTypes.WFHardwareState;
import com.wahoofitness.api.comm.WFSensorConnection;
import com.wahoofitness.api.data.WFBikeSpeedCadenceData;
import com.wahoofitness.api.data.WFFootpodData;
import com.wahoofitness.api.data.WFHeartrateData;

/**
 * ANT+センサー管理
 *
 */
public abstract class AntManager implements WFHardwareConnector.Callback {
	private static final String TAG = AntManager.class.getSimpleName();

	private final AntManager self = this;
	private Context context;
	private GeneralSettings settings;

	/**
	 * Set only when hasAntSupport succeeds, and cleared by disconnectAnt or when the ANT service
	 * is missing.
	 */
	private WFHardwareConnector mHardwareConnector;
	/**
	 * These managers stay null until connectSensor runs for an enabled type, and hwConnHasData and
	 * disconnectSensor skip the null ones.
	 */
	private SensorManagerSDM sdm;
	private SensorManagerHRM hrm;
	private SensorManagerCBSC cbsc;
	/**
	 * Single instance overwritten on every tick, so the object given to onUpdateDataFromSensor
	 * changes on the next sample. It is created only in the same branch as the connector.
	 */
	private AntSensorData sensorData;

	/**
	 * コンストラクタ
	 * @param context
	 * @param interval
	 */
	public AntManager(Context context, int interval) {

		this.context = context;
		this.settings = GeneralSettings.getInstance(context);

		// Without ANT support the connector, sensor data and managers all stay null.
		if (WFHardwareConnector.hasAntSupport(this.context)) {
			sensorData = new AntSensorData();

			// Get an instance of the hardware connector
			this.mHardwareConnector = WFHardwareConnector.getInstance(this.context, this);

			// Set the sample rate to the given interval
			this.mHardwareConnector.setSampleRate(interval);
			this.mHardwareConnector.setSampleTimerDataCheck(true);

			// Load ant parameters
			loadParameters();

			// Connect ANT sensor
			connectAnt();

		} else {
			Log.e("SmartTraining", "ANT hardware not supported");
		}
	}

	/**
	 * ANT+の状態を取得する
	 * @return 取得できない場合はWF_HARDWARE_STATE_DISABLED
	 */
	public WFHardwareState getCurrentState() {
		WFHardwareState retVal;
		if (mHardwareConnector != null) {
			retVal = mHardwareConnector.getCurrentState();
		} else {
			retVal = WFHardwareState.WF_HARDWARE_STATE_DISABLED;
		}
		return retVal;
	}

	/**
	 * ANT+を中断する
	 * @return 中断結果
	 */
	public boolean suspendAnt() {
		boolean retVal = false;
		if (mHardwareConnector != null) {
			retVal = mHardwareConnector.suspend();
		}
		return retVal;
	}

	/**
	 * ANT+を再開する
	 * @return 再開結果
	 */
	public boolean resumeAnt() {
		boolean retVal = false;
		if (mHardwareConnector != null) {
			// The callback is passed again on resume, and the managers keep their references
			// across suspend and resume.
			retVal = mHardwareConnector.resume(this);
		}
		return retVal;
	}

	/**
	 * ANT+に接続する
	 * @return 接続結果
	 */
	public boolean connectAnt() {
		// Starts true and is cleared on each failure path, so true means a connector existed and
		// connectAnt threw nothing.
		boolean retVal = true;
		try {
			if (mHardwareConnector != null) {
				mHardwareConnector.connectAnt();
			} else {
				retVal = false;
			}
		} catch (WFAntNotSupportedException e) {
			Toast installNotification = Toast.makeText(this.context,R.string.message_install_ant_radio_service,Toast.LENGTH_LONG);
			installNotification.show();
			retVal = false;
		} catch (WFAntServiceNotInstalledException wfe) {
			Toast installNotification = Toast.makeText(this.context,R.string.message_install_ant_radio_service,Toast.LENGTH_LONG);
			installNotification.show();

			// The connector is destroyed and nulled before the install is started, so later calls
			// on this instance become no-ops.
			if (mHardwareConnector != null) {
				mHardwareConnector.destroy();
			}
			mHardwareConnector = null;

			WFHardwareConnector.installAntService(this.context);
			retVal = false;
		} catch (WFAntException e) {
			Log.e("SmartTraining", "", e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * ANT+に対応しているかどうか取得する
	 * @return 対応していればtrue
	 */
	public static boolean hasAntSupport(Context context) {
		return WFHardwareConnector.hasAntSupport(context);
	}

	/**
	 * WahooHardwareConnectionライブラリ経由でANT+センサーに接続する
	 */
	public void connectSensor() {

		// Runs on READY. Each call builds fresh managers for the enabled types and overwrites the
		// earlier references. A null stored ID lets a manager connect without naming a device; the
		// manager then saves the ID it finds.
		if (mHardwareConnector != null) {
			if (settings.getUseFootpod()) {
				Short sensorIdSdm = settings.getSensorIdSdm();
				sdm = new SensorManagerSDM(this.context, mHardwareConnector);
				if (sdm != null) {
					sdm.connectSensor(sensorIdSdm);
				}
			}
			if (settings.getUseCadence()) {
				Short sensorIdCbsc = settings.getSensorIdCbsc();
				cbsc = new SensorManagerCBSC(this.context, mHardwareConnector);
				if (cbsc != null) {
					cbsc.connectSensor(sensorIdCbsc);
				}
			}
			if (settings.getUseHrm()) {
				Short sensorIdHrm = settings.getSensorIdHrm();
				hrm = new SensorManagerHRM(this.context, mHardwareConnector);
				if (hrm != null) {
					hrm.connectSensor(sensorIdHrm);
				}
			}
		}
	}

	/**
	 * ANT+センサーの接続を解除する
	 */
	public void disconnectSensor() {
		// References are left set after disconnecting, so hwConnHasData keeps polling them and
		// gets null data once they are no longer connected.
		if (sdm != null) {
			sdm.disconnectSensor();
		}
		if (hrm != null) {
			hrm.disconnectSensor();
		}
		if (cbsc != null) {
			cbsc.disconnectSensor();
		}
	}

	/**
	 * ANT+の接続を解除する
	 */
	public void disconnectAnt() {
		try {
			if (mHardwareConnector != null) {
				// Nulling after destroy makes a second call do nothing.
				mHardwareConnector.destroy();
				mHardwareConnector = null;
			}
		} catch (Exception e) {
			Log.w("SmartTraining", "Exception in onDestroy", e);
		}
	}

	@Override
	public void hwConnAntError(WFAntError error) {
		switch (error) {
		case WF_ANT_ERROR_CLAIM_FAILED:
			Log.w("SmartTraining","hwConnAntError WF_ANT_ERROR_CLAIM_FAILED. try force connect");
			// When claiming the ANT radio fails, the connection is forced, passing the app name
			// resource. Every other error is ignored.
			mHardwareConnector.forceAntConnection(context.getResources().getString(R.string.no_i18n_app_name));
			break;
		default:
			break;
		}
	}

	@Override
	public void hwConnConnectedSensor(WFSensorConnection connection) {
		// not implemented
	}

	@Override
	public void hwConnConnectionRestored() {
		// Only the footpod manager re-attaches to the connector's existing connection here.
		if (sdm != null) {
			sdm.restoreConnectionState();
		}
	}

	@Override
	public void hwConnDisconnectedSensor(WFSensorConnection connection) {
		// not implemented
	}

	@Override
	public void hwConnHasData() {
		//サンプルレートと同じタイミングで呼ばれる

		Float cadence = null;
		// Each value starts null, so an absent manager, missing data or unparsable text reaches
		// AntSensorData as null, not as the previous sample.
		Float distance = null;
		Float speed = null;
		Long accumulatedStride = null;
		Float heartrate = null;

		//フットポッド
		if (sdm != null) {
			WFFootpodData footpodData = sdm.getData();
			if (footpodData != null) {
				try {
					// Values come back as formatted strings and are parsed to Float. A parse
					// failure leaves that one value null and the others unaffected.
					cadence = Float.parseFloat(footpodData.getFormattedCadence(false));
				} catch (NumberFormatException e) {
				}

				try {
					distance = Float.parseFloat(footpodData.getFormattedDistance(false));
				} catch (NumberFormatException e) {
				}

				try {
					speed = Float.parseFloat(footpodData.getFormattedSpeed(false));
				} catch (NumberFormatException e) {
				}

				// Stride comes only from the footpod; the speed/cadence block never touches it.
				accumulatedStride = footpodData.accumulatedStride;
			}
		}

		//心拍
		if (hrm != null) {
			WFHeartrateData heartrateData = hrm.getData();
			if (heartrateData != null) {
				try {
					heartrate = Float.parseFloat(heartrateData.getFormattedHeartrate(false));
				} catch (NumberFormatException e) {
				}
			}
		}

		//スピードケイデンス
		if (cbsc != null) {
			// Read after the footpod, so with both enabled the speed/cadence values overwrite the
			// footpod's. For example, footpod cadence 90 and bike cadence 85 give 85, while stride
			// keeps the footpod value.
			WFBikeSpeedCadenceData bikeSpeedCadenceData = cbsc.getData();
			if (bikeSpeedCadenceData != null) {
				try {
					cadence = Float.parseFloat(bikeSpeedCadenceData.getFormattedCadence(false));
				} catch (NumberFormatException e) {
				}

				try {
					distance = Float.parseFloat(bikeSpeedCadenceData.getFormattedDistance(false));
				} catch (NumberFormatException e) {
				}

				try {
					speed = Float.parseFloat(bikeSpeedCadenceData.getFormattedSpeed(false));
				} catch (NumberFormatException e) {
				}
			}

		}

		// All five setters run on every tick, nulls included, so the caller sees exactly this
		// sample.
		sensorData.setCadence(cadence);
		sensorData.setDistance(distance);
		sensorData.setSpeed(speed);
		sensorData.setStride(accumulatedStride);
		sensorData.setHeartrate(heartrate);

		onUpdateDataFromSensor(sensorData);
	}

	@Override
	public void hwConnStateChanged(WFHardwareState state) {
		// Only READY triggers setup, and other states are ignored. A repeated READY rebuilds the
		// managers.
		if (state == WFHardwareState.WF_HARDWARE_STATE_READY) {
			loadParameters();
			connectSensor();
		}
	}

	/**
	 * ANT+接続パラメータを読み込む
	 */
	public void loadParameters() {
		if (mHardwareConnector != null) {
			WFDisplaySettings sensorSettings = mHardwareConnector.getDisplaySettings();
			sensorSettings.useMetricUnits = true;
			// Units are forced to metric, and the wheel circumference is read from settings each
			// time this runs.
			sensorSettings.bikeWheelCircumference = settings.getWheelCircumference();

			sensorSettings.bikeCoastingTimeout = 2;
			// "0.0" is text that Float.parseFloat accepts, so values the connector reports with
			// this string arrive in hwConnHasData as 0.0 instead of null.
			sensorSettings.staleDataString     = "0.0";
			sensorSettings.staleDataTimeout    = 2;

			mHardwareConnector.setDisplaySettings(sensorSettings);
		}
	}

	/**
	 * アプリがinterval(ミリ秒)で繰り返しセンサーの値を取得するために実装する
	 * @param data
	 */
	public abstract void onUpdateDataFromSensor(AntSensorData data);
}
