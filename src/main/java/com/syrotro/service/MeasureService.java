/*
 * Runs a training measurement inside a bound Android service. Clients start, pause, restart and
 * stop a session through the binder. One in-memory TrainingData is the shared state: it is written
 * to the database after changes and pushed to every registered callback. A one-second chain of
 * alarms advances elapsed time and calories, location fixes add distance and speed, accelerometer
 * events passed through a WaveFilter and a ShakeChecker count steps, and an AntManager supplies
 * heart rate, cadence, speed and distance when enabled. Status 1 is measuring, 2 paused and 0
 * stopped; listeners are registered on start, on restart and on re-creation while measuring, and
 * they are removed on pause and stop.
 */
package com.syrotro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.aws.SimpleDBTask;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.AntSensorData;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.db.DietDbHelper;
import com.syrotro.export.UploadDocs;
import com.syrotro.export.UploadFusion;
import com.syrotro.pedometer.FilterParam;
import com.syrotro.pedometer.ShakeChecker;
import com.syrotro.pedometer.WaveFilter;
import com.syrotro.sensor.AntManager;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.settings.MeasureTimestamp;
import com.syrotro.sync.Synchronizer;
import com.syrotro.tts.NotifyDistance;
import com.syrotro.ui.common.MyNotifier;
import com.syrotro.ui.history.SendFacebookActivity;
import com.syrotro.ui.history.SendMixiVoiceActivity;
import com.syrotro.ui.train.TrainActivity;
import com.syrotro.utils.ComFunc;
import com.syrotro.utils.Location2AddressTask;
import com.syrotro.utils.MeasureNotifyHelper;
import com.syrotro.utils.MyFileWriter;
import com.syrotro.utils.TargetManager;
import com.wahoofitness.api.WFHardwareConnectorTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The service is itself the listener for location, GPS status, sensor and preference events. As a
 * result, a single removeUpdates or unregisterListener call on each manager drops every
 * registration it made.
 */
public class MeasureService extends Service implements
		LocationListener, GpsStatus.Listener,
		SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shake flags written to the last column of each accelerometer log row.
	 */
	private static final String VALUE_NO_SHAKE = "0";
	private static final String VALUE_SHAKE = "1";
	/**
	 * CSV header written once when a measurement opens the log file. Its column order matches the
	 * writeLocalFile call in onSensorChanged.
	 */
	private static final String ACC_HEADER = "timeStamp, raw-x, raw-y, raw-z, raw-composit, processed-composit, shake\n";
    /**
     * Actions carried by the alarm intents that come back to this service through onStartCommand.
     * The tick chain ends because runAtTicktimer reschedules only while status is 1.
     */
    private static final String MESSAGE_TIMER_CONTINUE = "message_timer_continue";
    private static final String MESSAGE_TIMER_FINISH = "message_timer_finish";
    private static final String MESSAGE_ACTION_GPS_ON = "message_action_gps_on";
    /**
     * Format arguments, in order: elapsed time, step count and unit, distance and unit, whole
     * calories and unit.
     */
    private static final String NOTIFY_TEXT = "%s, %d %s, %s %s, %d %s";
    
    /**
     * Return codes of stopMeasure. NO_ACC_IN_SLEEP means the accelerometer was enabled and the
     * screen went off during the session, yet no accelerometer event arrived while it was off.
     */
    public static final int GOT_ACC_IN_SLEEP = 0;
    public static final int NO_ACC_IN_SLEEP = 1;
	/**
	 * Minimum age in milliseconds of the last stored location row before an ANT update inserts a
	 * new one.
	 */
	private static final long ANT_WRITE_INTERVAL = 5000;

    private Context context;
	private DietDbHelper dbh;
	private GeneralSettings settings;
	private MeasureTimestamp timeStamp;
	private ShakeChecker shakeChecker;
	private WaveFilter wib;
	private MyFileWriter fileWriter;
    private NotificationManager notify;
    /**
     * Session shared by the binder, the alarm ticks, the location and sensor listeners and the ANT
     * callback. It is replaced by startMeasure and editedTraining and reloaded from the database
     * in onCreate.
     */
    private TrainingData trainingData = new TrainingData();
    private AntManager antManager;
    private UnitConverter uc;
    private TargetManager targetManager;
    /**
     * Count of whole distance intervals already announced. It is restored from settings in
     * onCreate and saved after each check, so it survives a service restart.
     */
    private int numNotifyForDistance;
	/**
	 * Uptime in milliseconds of the last distance announcement, used to compute the next lap time.
	 */
	private long dateOldForDistance;
	/**
	 * Wall-clock time and step-based distance at the last ten-step speed sample. Both are
	 * persisted so a re-created service continues the same span.
	 */
	private long lastTimestampShake;
	private float lastDistanceShake;
	/**
	 * isScreenOff follows the current screen state. historyScreenOff stays true after any
	 * screen-off since the session started, and stopMeasure reads it.
	 */
	private boolean isScreenOff = false;
	private boolean historyScreenOff = false;
	/**
	 * Set by the first accelerometer event that arrives while the screen is off. It is mirrored
	 * into settings so onCreate can restore it.
	 */
	private boolean gotAccWhileScreenOff;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Screen on and off broadcasts reach
	 * only receivers registered at runtime like this one.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Auto-stop applies only when the setting is on. A null session or any status other
            // than 0 passes the check, and pauseMeasureService itself ignores null.
            if (settings.getAutoStop() && action.equals(Intent.ACTION_BATTERY_LOW)) {
            	if (trainingData == null || trainingData.getStatus() != 0) {
            		Log.d("SmartTraining", "battery low");
            		
            		// The session is paused, not stopped, so it can be resumed through
            		// restartMeasure.
            		pauseMeasureService();

            		// 通知を表示
            		Intent ni = new Intent(context, TrainActivity.class);
            		// MODE 1 matches the extra on the ongoing measurement notification, so both
            		// open TrainActivity the same way.
            		ni.putExtra("MODE", 1);
            		MyNotifier n = new MyNotifier(context);
            		n.notify(
            				ni, 0, R.drawable.ic_notif_warn,
            				context.getString(R.string.no_i18n_app_name), context.getString(R.string.message_low_battery),
            				7);

            		// Acitivityを呼び出す
					callbackAutoStopMeasure();
            		
            		// Recorded in settings; startMeasure resets it to false.
            		settings.setHasAutoStoped(true);
            	}
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            	historyScreenOff = true;
            	isScreenOff = true;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
            	isScreenOff = false;
            }
        }
    };

	/**
	 * Each callback helper pairs beginBroadcast with finishBroadcast in a finally block. The
	 * helpers are synchronized because RemoteCallbackList allows only one broadcast at a time.
	 */
	private final RemoteCallbackList<IMeasureServiceCallback> mlMeasureServiceCallback = new RemoteCallbackList<IMeasureServiceCallback>();
    private final IMeasureService.Stub mlMeasureServiceBinder = new IMeasureService.Stub() {
		@Override
		public int startMeasure() throws RemoteException {
			// A fresh TargetManager per session drops any target set for the previous one.
			targetManager = new TargetManager(context);
			trainingData = new TrainingData();
			trainingData.setTrainingType(settings.getTrainingType());
			trainingData.setWeight(settings.getWeight());
			trainingData.setStatus(1);
			trainingData.setStartTime(new Date());
			// The row is inserted first to obtain its id. Location rows and the notification
			// intent need that id, so it must be set before anything else uses trainingData.
			int trainingId = dbh.insertTraining(trainingData);
			trainingData.setId(trainingId);
			// The accelerometer log is opened and given its header before sensor listeners are
			// registered, so the first event already has a file to write to.
			fileWriter.openLocalFile();
			fileWriter.writeLocalFile(ACC_HEADER);
			Notification n = getNotification(trainingData);
			notify.notify(0, n);
			callbackStartMeasure();
			callbackTrainingData(trainingData);
			// Seeds the tick baseline. The first tick, one second later, adds the time elapsed
			// since this moment.
			timeStamp.setMeasureTimestamp(System.currentTimeMillis());
			setAlarm4Timer(MESSAGE_TIMER_CONTINUE, 1000);
			registerLocationListener();
			registerSensorListeners();

			settings.setOverTargetNotified(false);
			isScreenOff = false;
			historyScreenOff = false;
			gotAccWhileScreenOff = false;
			settings.setGotAccWhileScreenOff(gotAccWhileScreenOff);
			
			numNotifyForDistance = 0;
			// The uptime base for the first lap time announced by notifyForDistance.
			dateOldForDistance = SystemClock.uptimeMillis();
			lastTimestampShake = System.currentTimeMillis();
			lastDistanceShake = 0f;
			
			// ANT is needed for measure mode 3 or when a heart-rate monitor is enabled.
			if (settings.getMeasureMode() == 3
					|| settings.getUseHrm()) {
				prepareAntManager();
			}

			settings.setHasAutoStoped(false);
			return trainingId;
		}

		@Override
		public void pauseMeasure() throws RemoteException {
			pauseMeasureService();
		}

		@Override
		public void restartMeasure() throws RemoteException {
			// A null session makes restart a no-op.
			if (trainingData != null) {
				trainingData.setStatus(1);
				dbh.updateTraining(trainingData);
				
	   			callbackRestartMeasure();
				callbackTrainingData(trainingData);
				// Resetting the baseline keeps paused time out of the total, because the next
				// tick's difference is measured from now and not from the last tick before the
				// pause.
				timeStamp.setMeasureTimestamp(System.currentTimeMillis());
				setAlarm4Timer(MESSAGE_TIMER_CONTINUE, 1000);
	   			registerLocationListener();
	   			registerSensorListeners();
	   			
				if (settings.getMeasureMode() == 3
						|| settings.getUseHrm()) {
				    if (antManager != null) {
				    	// Resumes the AntManager built by prepareAntManager at start. If none
				    	// exists, ANT stays off.
				    	antManager.resumeAnt();
				    }
				}
			}
		}

		@Override
		public int stopMeasure() throws RemoteException {
			// The return code is decided before any state changes, from the flags gathered during
			// the session.
			int ret = GOT_ACC_IN_SLEEP;
			if (settings.getUseAccelermeter() && historyScreenOff
					&& gotAccWhileScreenOff == false) {
				ret = NO_ACC_IN_SLEEP;
			}
			
			if (trainingData != null) {
				trainingData.setStatus(0);
				trainingData.setEndTime(new Date());

	        	// The last stored location, possibly null, is the input to the end-address lookup.
	        	LocationData location = dbh.getLastLocation(trainingData.getId());
	        	// The address callback runs later, when trainingData may already hold a new
	        	// session; the final copy keeps a reference to the one that ended.
	        	final TrainingData stoppedData = trainingData;
	        	Location2AddressTask task = new Location2AddressTask(context) {
	
	        		@Override
	        		public void gotAddress(String place) {
	    				// Once the address arrives, the end place is saved and broadcast, and only
	    				// then is the session handed to the exporters.
	    				stoppedData.setEndPlace(place);
	    				dbh.updateTraining(stoppedData);

	    				callbackTrainingData(stoppedData);
	    				
	    				sendTrainingData(stoppedData);
	        		}
	        	};
	            LocationData[] locs = new LocationData[1];
	            locs[0] = location;
	            task.execute(locs);

	            // The stopped status and end time are saved at once, independently of the
	            // asynchronous address lookup.
	            dbh.updateTraining(trainingData);
				notify.cancel(0);
				callbackStopMeasure();
				callbackTrainingData(trainingData);
				// Listeners, ANT and the log file are torn down after the callbacks, so clients
				// see the stop before the listeners go away.
				setAlarm4Timer(MESSAGE_TIMER_FINISH, 0);
	            unregisterLocationListeners();
	            unregisterSensorListeners();
				if (settings.getMeasureMode() == 3
						|| settings.getUseHrm()) {
				    if (antManager != null) {
				    	antManager.disconnectSensor();
				    	antManager.disconnectAnt();
				    }
				}
	            fileWriter.closeLocalFile();
			}
			return ret;
		}

		@Override
		public void registerCallback(IMeasureServiceCallback cb) throws RemoteException {
			if (cb != null) mlMeasureServiceCallback.register(cb);
		}

		@Override
		public void unregisterCallback(IMeasureServiceCallback cb) throws RemoteException {
			if (cb != null) mlMeasureServiceCallback.unregister(cb);
		}

		@Override
		public int getStatus() throws RemoteException {
			// Returns 0 when there is no session.
			int status = 0;
			if (trainingData != null) {
				status = trainingData.getStatus();
			}
			return status;
		}

		@Override
		public TrainingData getTrainingData(int trainingId)
				throws RemoteException {
			// Reads the stored row only; the in-memory session is not touched.
			TrainingData trainingData = dbh.getTrainingData(trainingId);
			return trainingData;
		}

		@Override
		public TrainingData getActiveTrainingData() throws RemoteException {
			return dbh.getStatus();
		}

		@Override
		public void setTargetDuration(int hour, int minute)
				throws RemoteException {
			// Converts to milliseconds; for example, 1 h 30 min gives 3,600,000 + 1,800,000 =
			// 5,400,000.
			long targetDurationMills = hour * 60 * 60 * 1000;
			targetDurationMills += minute * 60 * 1000;
			// Target type 0 is duration, 1 counts, 2 distance and 3 calories; the checkTarget
			// calls elsewhere use the same numbers.
			targetManager.setTargetValue(0, targetDurationMills);
			callbackTargetValue(0, targetDurationMills);
		}

		@Override
		public void setTargetCounts(int counts) throws RemoteException {
			targetManager.setTargetValue(1, counts);
			callbackTargetValue(1, counts);
		}

		@Override
		public void setTargetCalories(int calories) throws RemoteException {
			targetManager.setTargetValue(3, calories);
			callbackTargetValue(3, calories);
		}

		@Override
		public void setTargetDistance(int distance) throws RemoteException {
			targetManager.setTargetValue(2, distance);
			callbackTargetValue(2, distance);
		}

		@Override
		public long getTargetValue() throws RemoteException {
			long v = targetManager.getTargetValue();
			return v;
		}

		@Override
		public int getTargetType() throws RemoteException {
			return targetManager.getTargetType();
		}

		@Override
		public void setTrainType(int trainType) throws RemoteException {
			// Settingsへの反映
			String value = TrainingType.getTrainingTypeValue(context, trainType);
			// Settings store the string value for the type, and getNotification reads its icon
			// from there.
			settings.setTrainingType(value);

			// LocationへのInsert
			if (trainingData == null) {
				// With no session, the type is kept only in a new in-memory TrainingData.
				trainingData = new TrainingData();
				trainingData.setTrainingType(trainType);
			}
			else {
				int status = trainingData.getStatus(); 
				trainingData.setTrainingType(trainType);
				// While measuring, the last location is copied with the new type and the current
				// time, so the track records the switch point.
				if (status == 1) {
					LocationData lastLocation = dbh.getLastLocation(trainingData.getId());
					if (lastLocation != null) {
						long timestamp = new Date().getTime();
						LocationData newLocation = LocationData.newInstance(lastLocation);
						newLocation.setTrainType(trainType);
						newLocation.setTimeStamp(timestamp);
						dbh.insertLocation(newLocation, trainingData.getId());
						callbackLocation(newLocation, false);
					}

					// Notificationのアップデートとupdate
					dbh.updateTraining(trainingData);
		            // The notification is rebuilt after the settings update, so it shows the icon
		            // for the new type.
		            notify.cancel(0);
					Notification n = getNotification(trainingData);
					notify.notify(0, n);
				}
			}

			// 画面反映用のcallback
			callbackTrainingData(trainingData);
		}

		@Override
		public void setCounts(int trainingId, int counts) throws RemoteException {
			// Edits the stored training with the given id. editedTraining decides whether that
			// copy also becomes the in-memory session.
			TrainingData data = editedTraining(trainingId);
			data.setCounts(counts);
			dbh.updateTraining(data);
			callbackTrainingData(data);
			// Synchronization runs after the local save, so it sees the edited row.
			connectUpdate(trainingId);
		}

		@Override
		public void setDistance(int trainingId, int distance) throws RemoteException {
			TrainingData data = editedTraining(trainingId);
			data.setDistance(distance);
			dbh.updateTraining(data);
			callbackTrainingData(data);
			connectUpdate(trainingId);
		}

		@Override
		public void setCalories(int trainingId, float calories) throws RemoteException {
			TrainingData data = editedTraining(trainingId);
			data.setCalories(calories);
			dbh.updateTraining(data);
			callbackTrainingData(data);
			connectUpdate(trainingId);
		}

		private TrainingData editedTraining(int trainingId) {
			// The training loaded for trainingId replaces the in-memory one unless another
			// training is being measured or paused.
			TrainingData data = dbh.getTrainingData(trainingId);
			// Example: while id 7 is measuring, editing id 3 returns id 3's row but leaves
			// trainingData on id 7. Editing id 3 after id 7 has stopped replaces it.
			if (trainingData == null || trainingData.getStatus() == TrainingData.STATUS_STOP || trainingData.getId() == trainingId) {
				trainingData = data;
			}
			return data;
		}
		
		private void connectUpdate(int trainId) {
			try {
				// Without an account the sync step is only logged, and the local update stands.
				Synchronizer.getInstance(context).updateTrainingData(trainId);
			} catch (NoAccountFoundException e) {
				Log.e("SmartTraining", "", e);
			}
		}
		
		private void sendTrainingData() {
			sendTrainingData(trainingData);
		}

		// Each exporter runs only when its setting is on, in the order shown.
		// Synchronizer.putTrainingData runs last in every case.
		private void sendTrainingData(TrainingData trainingData) {
			if (settings.getSendGoogleMaps()) {
				UploadFusion upload = new UploadFusion(context);
	        	dbh.getLocationData(trainingData.getId());
	        	upload.upload(trainingData);
			}
			if (settings.getSendGoogleDocs()) {
				UploadDocs upload = new UploadDocs(context);
				upload.upload(trainingData);
			}
			if (settings.getSendGoogleCalendar()) {
				trainingData.sendCals(context);
			}
			if (settings.getSendRally()) {
				// The default rally id comes from a resource string and is passed to settings as
				// the fallback.
				String ridDef = context.getResources().getString(R.string.no_i18n_rally_select_default);
				int iRallyId = settings.getRallyId(ridDef);
				// A result of 0 from registerToRally is treated as success: only then is the rally
				// id stored on the session and registered remotely.
				if (dbh.registerToRally(context, iRallyId, trainingData.getId()) == 0) {
					trainingData.setRallyId(iRallyId);
		            callbackTrainingData(trainingData);
		            
		            SimpleDBTask.register(context, iRallyId, trainingData.getTrainingType());
					try {
						Synchronizer.getInstance(context).updateRally(iRallyId, trainingData.getTrainingType());
					} catch (NoAccountFoundException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (settings.getSendFacebook()) {
				Intent i = new Intent(context, SendFacebookActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("key_mode", 0);
				i.putExtra("key_message", trainingData.createSendText(context,
						settings.getSendComment(MeasureService.this.getResources().getString(R.string.schedule_title)),
						settings.getIncludeAddress(),
						settings.getIncludeDuration(),
						settings.getIncludeRally(),
						settings.getIncludeWeight()));
				startActivity(i);
			}
			if (settings.getSend()) {
				trainingData.send(context,
						settings.getSendComment(MeasureService.this.getResources().getString(R.string.schedule_title)),
						settings.getIncludeAddress(),
						settings.getIncludeDuration(),
						settings.getIncludeRally(),
						settings.getIncludeWeight());
			}
			if (settings.getSendMixiVoice()) {
				Intent i = new Intent(context, SendMixiVoiceActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("key_message", trainingData.createSendText(context,
						settings.getSendComment(MeasureService.this.getResources().getString(R.string.schedule_title)),
						settings.getIncludeAddress(),
						settings.getIncludeDuration(),
						settings.getIncludeRally(),
						settings.getIncludeWeight()));
				startActivity(i);
			}

			try {
				Synchronizer.getInstance(context).putTrainingData(trainingData.getId());
			} catch (NoAccountFoundException e) {
				Log.e("SmartTraining", "", e);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Counters and flags are restored from settings, so a service re-created during a session
		// continues its distance announcements, step-speed spans and screen-off tracking.
		context = this.getBaseContext();
		dbh = new DietDbHelper(context);
		settings = GeneralSettings.getInstance(context);
		settings.registerOnSharedPreferenceChangeListener(this);
		timeStamp = MeasureTimestamp.getInstance(context);
		notify = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		uc = new UnitConverter(context, settings.getUnitSystem());
		targetManager = new TargetManager(context);
		gotAccWhileScreenOff = settings.getGotAccWhileScreenOff();
		numNotifyForDistance = settings.getNumNotifyForDistance();
		dateOldForDistance = settings.getDateOldForDistance();
		lastTimestampShake = settings.getLastTimestampShake();
		lastDistanceShake = settings.getLastDistanceShake();
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(broadcastReceiver, filter);
        // Reloads the stored session so a service re-created under START_STICKY picks up where it
        // left off. An empty TrainingData stands in when the database has none, keeping
        // trainingData non-null.
        TrainingData d = dbh.getStatus();
        if (d == null) {
        	d = new TrainingData();
        }
        trainingData = d;

        // Only a session that was measuring gets its listeners back. Ticks resume when the next
        // timer alarm delivers its start command.
        if (trainingData != null && trainingData.getStatus() == 1) {
        	registerLocationListener();
        	registerSensorListeners();
        }
        
        // A single-stage WaveFilter whose parameter is set by setParamsMA(5). A failure there is
        // only logged, and the filter is built anyway.
        FilterParam filter1 = new FilterParam();
        try {
            filter1.setParamsMA(5);
        } catch (Exception e) {
            Log.e("SmartTraining", "", e);
        }
        List<FilterParam> params = new ArrayList<FilterParam>();
        params.add(filter1);
        
        wib = new WaveFilter(this, params);
        fileWriter = new MyFileWriter(this);
        float calibrationAcc = settings.getCalibrationAcc();
    	// The stored calibration value is passed twice, with 1000f, to the shake checker that
    	// decides when a filtered sample is a step.
    	shakeChecker = new ShakeChecker(calibrationAcc, calibrationAcc, 1000f);
	}

	@Override
	public void onDestroy() {
		// Unregistration mirrors the registrations: listeners, the receiver, the preference
		// listener and ANT.
		super.onDestroy();
		unregisterLocationListeners();
		unregisterSensorListeners();
        unregisterReceiver(broadcastReceiver);
        settings.unregisterOnSharedPreferenceChangeListener(this);
	    if (antManager != null) {
	    	antManager.disconnectAnt();
	    }
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy entry point, routed to the same handler as onStartCommand.
		handleStartCommand(intent);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		handleStartCommand(intent);
        // START_STICKY has the system re-create the service after it is killed, and onCreate then
        // restores the session.
        return START_STICKY;
    }
	
	/**
	 * Intents without an action, or with an unknown action, are ignored.
	 */
	private void handleStartCommand(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase(MESSAGE_TIMER_CONTINUE)) {
					runAtTicktimer();
				} else if (action.equalsIgnoreCase(MESSAGE_ACTION_GPS_ON)) {
					// GPS is re-enabled only while measuring, so an alarm that fires after pause
					// or stop does nothing.
					if (trainingData != null
							&& trainingData.getStatus() == 1) {
						registerLocationListener();
					} else {
						Log.w("SmartTraining", "skiped registerLocationListener()");
					}
				}
			}
		}
	}

	// タイクタイマーで毎秒動作するメソッド
	private void runAtTicktimer() {
		// The baseline is advanced on every tick, even when not measuring, and dis is the
		// wall-clock gap since the previous tick.
		long lastTimestamp = timeStamp.getMeasureTimestamp();
		long nowTimestamp = System.currentTimeMillis();
		long dis = nowTimestamp - lastTimestamp;
		
		timeStamp.setMeasureTimestamp(nowTimestamp);
		
		if (trainingData != null
				&& trainingData.getStatus() == 1) {
			long duration = trainingData.getTimeSpan();
			trainingData.setTimeSpan(duration + dis);
			if (targetManager.checkTarget(0, duration)) {
				callbackoverTheTarget(3);
			}

			// Calories are recomputed from the whole duration each tick, not accumulated, so the
			// value always matches elapsed time, METs and weight.
			float calories = ComFunc.calcCaloriesF(
					duration,
					TrainingType.getMetsUnit(trainingData.getTrainingType()),
					(int) trainingData.getWeight());
			trainingData.setCalories(calories);
			if (targetManager.checkTarget(3,
					(long) calories)) {
				callbackoverTheTarget(6);
			}
			Notification n = getNotification(trainingData);
            notify.notify(0, n);
			
			dbh.updateTraining(trainingData);
			callbackTrainingData(trainingData);

			// Alarms are one-shot, so each tick schedules the next; the chain stops as soon as the
			// status is no longer 1.
			setAlarm4Timer(MESSAGE_TIMER_CONTINUE, 1000);
		}
	}
	
	private void setAlarm4Timer(String action, int delay) {
	    Intent intent = new Intent(context, MeasureService.class);
	    intent.setAction(action);
	    // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per action, so
	    // rescheduling a tick replaces the pending one instead of adding another.
	    PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
	    // ELAPSED_REALTIME_WAKEUP wakes the device, so ticks continue with the screen off.
	    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, sender);
	}

	/**
	 * 計測中の場合のみ、指定秒数後にGPS等を再度有効にするためのアラームをセットする
	 * @param interval 秒
	 * @param status トレーニングの状態
	 */
	private void setAlarm4RegisterListeners(int interval, int status) {
		if (status == 1) {
		    Intent intent = new Intent(this, MeasureService.class);
		    intent.setAction(MESSAGE_ACTION_GPS_ON);
		    PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
		    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		    // Seconds become milliseconds here; an interval of 30 fires after 30,000 ms.
		    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000, sender);
		}
	    
	}

	private void registerLocationListener() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		// A provider is used only when it is enabled and the location service setting allows it.
		// Minimum time and distance of 0 request every fix.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& (settings.getLocationServiceType() == GeneralSettings.LocationServiceType.AllProvider
						|| settings.getLocationServiceType() == GeneralSettings.LocationServiceType.GpsProvider)) {
	        locationManager.requestLocationUpdates(
	        		LocationManager.GPS_PROVIDER, 
	        		0, 
	        		0, 
	        		this);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& (settings.getLocationServiceType() == GeneralSettings.LocationServiceType.AllProvider
						|| settings.getLocationServiceType() == GeneralSettings.LocationServiceType.NetworkProvider)) {
	        locationManager.requestLocationUpdates(
	        		LocationManager.NETWORK_PROVIDER, 
	        		0, 
	        		0, 
	        		this);
		}
		locationManager.addGpsStatusListener(this);
	}
	private void unregisterLocationListeners() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Removes the updates for both providers in one call, since both were registered with this
		// listener.
		locationManager.removeUpdates(this);
		locationManager.removeGpsStatusListener(this);
	}

	private void registerSensorListeners() {
		boolean useOrientation = settings.getUseOrientation();
		boolean useAccelerometer = settings.getUseAccelermeter();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    
	    // Existing registrations are cleared first, so calling this again on restart or
	    // re-creation does not register a sensor twice.
	    sensorManager.unregisterListener(this);
	    List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
	    for (int i = 0; i < sensorList.size(); i++) {
	    	// The accelerometer runs at the fastest rate for step detection; orientation runs at
	    	// the normal rate for display only.
	    	if (useAccelerometer) {
		        if (sensorList.get(i).getType() == Sensor.TYPE_ACCELEROMETER)
		        	sensorManager.registerListener(this, sensorList.get(i), SensorManager.SENSOR_DELAY_FASTEST);
	    	}
	    	if (useOrientation) {
		        if (sensorList.get(i).getType() == Sensor.TYPE_ORIENTATION)
		        	sensorManager.registerListener(this, sensorList.get(i), SensorManager.SENSOR_DELAY_NORMAL);
	    	}
	    }
	}
	private void unregisterSensorListeners() {
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mlMeasureServiceBinder;
	}

	private void pauseMeasureService() {
		if (trainingData != null) {
			// Status 2 is saved before the pause row is written, so a reload sees the session as
			// paused.
			trainingData.setStatus(2);
			dbh.updateTraining(trainingData);

			//
			// 状態遷移を残すためにデータベースにもファントムPauseデータを記録
			// 
			LocationData lastLocation = dbh.getLastLocation(trainingData.getId());
			if (lastLocation != null) {
				LocationData newLocation = LocationData.newInstance(lastLocation);
				newLocation.setTimeStamp(System.currentTimeMillis());
				// Train type 99 marks the pause row. onLocationChanged refuses to add distance
				// from such a row, so no straight-line jump across the pause is counted.
				newLocation.setTrainType(99);
		        dbh.insertLocation(newLocation, trainingData.getId());
			}
			
			callbackPauseMeasure();
			callbackTrainingData(trainingData);
			// Listeners are removed, and because the status is now 2, the pending tick reschedules
			// nothing.
			setAlarm4Timer(MESSAGE_TIMER_FINISH, 0);
            unregisterLocationListeners();
            unregisterSensorListeners();
			// ANTを一時停止する
			if (settings.getMeasureMode() == 3
					|| settings.getUseHrm()) {
			    if (antManager != null) {
			    	antManager.suspendAnt();
			    }
			}
		}
	}
	
	/**
	 * A RemoteException from one client ends the loop for the rest, but finishBroadcast always
	 * runs, so the list stays usable.
	 */
	private synchronized void callbackOrientation(float[] values) {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).updateOrientation(
    					values[0], values[1], values[2]);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackLocation(LocationData locationData, boolean fromLocationListener) {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).updateLocation(
    					locationData, fromLocationListener);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackoverTheTarget(int targetType) {
		// Fires once per session: startMeasure clears the flag, and it is kept in settings so a
		// re-created service does not repeat the toast.
		if (settings.getOverTargetNotified() == false) {
			// Toastを表示する
			Toast.makeText(context, R.string.message_over_the_target, Toast.LENGTH_LONG).show();

			// Notifyを一回だけ出す
			MeasureNotifyHelper.notifyForOverTarget(context);

			// カウントアップのアダプタなどに影響を与える通知
	        int length = mlMeasureServiceCallback.beginBroadcast();
	        try {
	            for (int i = 0; i < length; i++) {
	    			mlMeasureServiceCallback.getBroadcastItem(i).overtheTarget(targetType);
	            }
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			} finally {
		        mlMeasureServiceCallback.finishBroadcast();
			}
			settings.setOverTargetNotified(true);
		}
	}

	private synchronized void callbackAutoStopMeasure() {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).autoStopMeasure();
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackTargetValue(int type, long value) {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).updateTargetValue(type, value);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackStartMeasure() {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).startMeasure(trainingData);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackPauseMeasure() {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).pauseMeasure(trainingData);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackRestartMeasure() {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).restartMeasure(trainingData);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackStopMeasure() {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).stopMeasure(trainingData);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackTrainingData(TrainingData trainingData) {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).updateTrainingData(trainingData);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private synchronized void callbackSatellites(int num) {
        int length = mlMeasureServiceCallback.beginBroadcast();
        try {
            for (int i = 0; i < length; i++) {
    			mlMeasureServiceCallback.getBroadcastItem(i).updateSatellites(num);
            }
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} finally {
	        mlMeasureServiceCallback.finishBroadcast();
		}
	}
	
	private void notifyForDistance(int distance) {
		// Runs only when distance notification and voice are both enabled.
		if (settings.getNotifyDistanceUse() && settings.getNotifyDistanceVoice()) {
    		String strDistance = settings.getNotifyDistanceInterval();
    		int thr = uc.getValueDistance(Float.valueOf(strDistance));
    		// Example: with a threshold of 1000 and a distance of 2,350, num is 2. If the last
    		// announced count was 1, the lap time since the last announcement is spoken, and the
    		// count becomes 2.
    		int num = distance / thr;
    		if (num != numNotifyForDistance) {
    			numNotifyForDistance = num;
    			long now = SystemClock.uptimeMillis();
    			long lapTime = now - dateOldForDistance;
    			dateOldForDistance = now;
    			NotifyDistance.notify(this, trainingData, lapTime);
    		}
			// Saved on every call while enabled, so a restart keeps the announcement count and lap
			// base.
			settings.setNumNotifyForDistance(numNotifyForDistance);
			settings.setDateOldForDistance(dateOldForDistance);
		}
	}
	
	private Notification getNotification(TrainingData trainingData) {
		String strDistance = uc.getViewDistanceWithFormat(trainingData.getDistance());
		String strText = String.format(NOTIFY_TEXT,
				ComFunc.format(trainingData.getTimeSpan()),
				trainingData.getCounts(), context.getString(R.string.string_unit_step),
				strDistance, uc.getUnitString(0),
				(int) trainingData.getCalories(), context.getString(R.string.string_unit_kcal));
		
		Intent intent = new Intent(context, TrainActivity.class);
		intent.putExtra("MODE", 1);
		intent.putExtra("key_training_id", trainingData.getId());
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the training id extra always
        // matches this session.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The legacy Notification only carries the icon, ticker and start time into the Builder;
        // the built notification is ongoing and shows the formatted totals.
        Notification n = new Notification(
        		TrainingType.getNotifyTrainingTypeImageId(context, settings.getTrainingType()),
				getString(R.string.menu_item_start_measure),
				System.currentTimeMillis());
        n.when = trainingData.getStartTime().getTime();
        n.flags = Notification.FLAG_ONGOING_EVENT;
        n = new Notification.Builder(context).setSmallIcon(n.icon).setTicker(n.tickerText).setWhen(n.when).setOngoing(true)
        		.setContentTitle(getString(R.string.no_i18n_app_name)).setContentText(strText).setContentIntent(pIntent).build();
        return n;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		GpsStatus status = null;
		// The loop only counts the satellites in the status, and that count is broadcast on each
		// GPS status event.
		status = locationManager.getGpsStatus(status);
		if (status != null) {
			Iterable<GpsSatellite> satellites = status.getSatellites();
			int num = 0;
			for (GpsSatellite satellite : satellites) {
				num++;
			}
			callbackSatellites(num);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
        // Fixes worse than the configured accuracy are dropped, and network fixes are also dropped
        // above 200 m.
        if (location.getAccuracy() > settings.getGpsAccuracyFilterM() 
        		|| (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)
        				&& location.getAccuracy() > 200)) {
			return;
		}
        
        // A fix with time 0 cannot give a speed, so it is shown as a toast and discarded.
        if (location.getTime() == 0) {
        	Toast.makeText(this, "MeasureService#onLocationChanged() time = " + location.getTime(), Toast.LENGTH_SHORT).show();
        	return;
        }
        
		LocationData currentLocation = new LocationData(location);
		currentLocation.setTrainType(settings.getTrainingType());
		
		if (trainingData != null) {
			// 初回に現在地住所判定
			if (trainingData.getStartPlace().equalsIgnoreCase("")) {
	        	final int startedId = trainingData.getId();
	        	Location2AddressTask task = new Location2AddressTask(context) {

	        		@Override
	        		public void gotAddress(String place) {
	        			if (trainingData != null && trainingData.getId() == startedId) {
		    				trainingData.setStartPlace(place);
		    				dbh.updateTraining(trainingData);
	    					callbackTrainingData(trainingData);
	        			}
	        		}
	        	};
	            LocationData[] locs = new LocationData[1];
	            locs[0] = currentLocation;
	            task.execute(locs);
			}
			LocationData lastLocation = dbh.getLastLocation(trainingData.getId());
			// スピードおよび歩数算出

			float newSpd = 0;
			if (lastLocation != null) {
				float newDist = location.distanceTo(lastLocation.getLocation());
				// The time difference is converted to fractional seconds, so 25 m over 2,500 ms
				// counts as 2.5 s and yields 10 m/s.
				newSpd = newDist / ((location.getTime() - lastLocation.getLocation().getTime()) / 1000f);
				// Network fixes keep the previous altitude instead of their own.
				if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
					currentLocation.setAltitude(lastLocation.getAltitude());
				}
				// Cumulative distance, speed, cadence and heart rate are carried forward, so a row
				// stored without new distance still holds the running values.
				currentLocation.setDistance(lastLocation.getDistance());
				currentLocation.setSpeed(lastLocation.getSpeed());
				currentLocation.setCadence(lastLocation.getCadence());
				currentLocation.setHeartrate(lastLocation.getHeartrate());
			}

			if (lastLocation != null 							// データベースから前回のデータが取得されている
					&& lastLocation.getTrainType() != 99	// 前回のデータが休息タイプデータではない
					&& settings.getMeasureMode() != 2		// モード設定が歩数からの距離算出ではない
					&& settings.getMeasureMode() != 3		// モード設定がANTではない
					&& lastLocation.isValidLocation()							// データベースから取得してきたデータが信用できる
					&& currentLocation.isValidLocation()					// 今回取得したデータが信用できる
					) {
				float speed;
				// A device-reported speed of 0 is replaced by the speed computed from the two
				// fixes.
				if (location.getSpeed() == 0) {
					speed = newSpd;
				}
				else {
					speed = location.getSpeed();
				}
				// Above 45 m/s the fix is rejected before it is stored or counted.
				if (speed > 45) {
    				String text = context.getResources().getString(R.string.message_too_high_speed) + 
    						"[" + 45 + "(m/s)" + " < " + speed + "(m/s)]";
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					return;
				}
				int distance = (int) location.distanceTo(lastLocation.getLocation());
				trainingData.addDistance(distance);
				currentLocation.setDistance(trainingData.getDistance());
				trainingData.setRealtimeSpeed(speed);
				currentLocation.setSpeed(speed);
				
				if (targetManager.checkTarget(2, trainingData.getDistance())) {
					callbackoverTheTarget(5);
				}

        		notifyForDistance(trainingData.getDistance());
				
				// Without the accelerometer, steps are estimated from distance: with a 75 cm step,
				// 1,500 m gives 1500 / 0.75 = 2,000 steps.
				if (!settings.getUseAccelermeter()) {
					float cmStepLength = settings.getStepLength();
					if (cmStepLength > 0) {
						int nowDistance = trainingData.getDistance();
						float mStepLength = cmStepLength / 100;
						int counts = (int) (nowDistance / mStepLength);
						trainingData.setCounts(counts);
					}
				}
			}

			int interval = settings.getGpsInterval();
	        // Any interval setting other than 2 switches to periodic fixes: listeners are removed
	        // after this fix, and an alarm re-registers them after the interval in seconds.
	        if (interval != 2) {
	        	setAlarm4RegisterListeners(interval, trainingData.getStatus());
	        	unregisterLocationListeners();
	        }
			// The fix is stored whether or not it added distance, so the track keeps every
			// accepted point.
			dbh.insertLocation(currentLocation, trainingData.getId());
			callbackLocation(currentLocation, true);
			callbackTrainingData(trainingData);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
    	int eventType = event.sensor.getType();
		long timeStamp = System.currentTimeMillis();

		if (eventType == Sensor.TYPE_ACCELEROMETER) {
			// Only the first accelerometer event with the screen off flips the flag and writes it
			// to settings.
			if (gotAccWhileScreenOff == false && isScreenOff) {
				gotAccWhileScreenOff = true;
				settings.setGotAccWhileScreenOff(gotAccWhileScreenOff);
			}
			
				// 各を軸加速度値を抜き出してフィルタをかけて歩数算出
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// Orientation-independent magnitude of the acceleration vector, filtered before
				// the shake check.
				float accValueNoFilter = (float) Math.sqrt(
						Math.pow(x, 2) +
						Math.pow(y, 2) +
						Math.pow(z, 2));

				String shake = VALUE_NO_SHAKE;
				Float[] accValuesFiltered = wib.process(new Float[] { accValueNoFilter });
				if (shakeChecker.isShake(accValuesFiltered[0], timeStamp)) {
					shake = VALUE_SHAKE;

					// Without a session, the step is not counted and the sample is not logged.
					if (trainingData == null) {
						return;
					}

	        		trainingData.addCounts();
					int steps = trainingData.getCounts();
					
					// In mode 2, distance comes from steps: 500 steps at 70 cm give 350 m.
					if (settings.getMeasureMode() == 2) {
						// 時速換算・表示処理
						float mStepLength = settings.getStepLength() / 100;
						float distance = trainingData.getCounts() * mStepLength;

						if (targetManager.checkTarget(2,
								(long) distance)) {
							callbackoverTheTarget(5);
						}

		        		notifyForDistance(trainingData.getDistance());

						// Every tenth step, speed is the distance since the last sample divided by
						// its time span. For example, 7 m over 5 s gives 1.4 m/s; stored distance
						// and a location row are updated only then.
						if (steps % 10 == 0) {
							float shakeTimespan = (timeStamp - lastTimestampShake) / 1000.0f;
							float distancespan = distance - lastDistanceShake;
							float speed = distancespan / shakeTimespan;
							
			        		trainingData.setDistance((int) distance);
			        		trainingData.setRealtimeSpeed(speed);
							
			        		lastTimestampShake = timeStamp;
			        		lastDistanceShake = distance;
							settings.setLastTimestampShake(lastTimestampShake);
							settings.setLastDistanceShake(lastDistanceShake);

       						// The last location row is copied with the new distance, time and
       						// speed, or a new row is created when none exists.
       						LocationData newLocation = dbh.getLastLocation(trainingData.getId());
       						if (newLocation == null) {
       							newLocation = new LocationData();
       						}
       						newLocation.setDistance((int) distance);
       						newLocation.setTimeStamp(timeStamp);
       						newLocation.setSpeed(speed);
       						dbh.insertLocation(newLocation, trainingData.getId());
       						callbackLocation(newLocation, false);
						}
					}

					callbackTrainingData(trainingData);
					if (targetManager.checkTarget(1, steps)) {
						callbackoverTheTarget(4);
					}
					// Saved on every step, so the stored count stays current between ticks.
					dbh.updateTraining(trainingData);
				}
				// Every processed accelerometer sample is logged with both magnitudes and the
				// shake flag.
				fileWriter.writeLocalFile(timeStamp, x, y, z,
						accValueNoFilter, accValuesFiltered[0], shake);
		}
		// Orientation values go straight to clients without being stored.
		if (eventType == Sensor.TYPE_ORIENTATION) {
	    	callbackOrientation(event.values);
	    }
	}

	private void prepareAntManager() {
		if (settings.getMeasureMode() == 3
				|| settings.getUseHrm()) {
		    // A new AntManager is built unless one exists and reports the ready state.
		    if (antManager == null
		    		|| antManager.getCurrentState() != WFHardwareConnectorTypes.WFHardwareState.WF_HARDWARE_STATE_READY) {
		    	antManager = new AntManager(context, 1000) {
					@Override
					public void onUpdateDataFromSensor(AntSensorData data) {
						float speed = 0;
						int distance = 0;
						
						// Each field is applied only when the sensor reports it. Cadence-sensor
						// values apply only with cadence enabled, and footpod values only with
						// footpod enabled.
						if (data != null) {
							if (data.getHeartrate() != null) {
			    				trainingData.setRealtimeHeartrate(data.getHeartrate());
							}
							if (settings.getUseCadence()) {
								if (data.getCadence() != null) {
									trainingData.setRealtimeCadence(data.getCadence());
								}
								if (data.getSpeed() != null) {
									speed = uc.convertKMPHToMPS(data.getSpeed());
									trainingData.setRealtimeSpeed(speed);
								}
								if (data.getDistance() != null) {
									Float d = uc.convertKmToM(data.getDistance());
									distance = d.intValue();
									trainingData.setDistance(distance);
								}
							}
							if (settings.getUseFootpod()) {
								if (data.getStride() != null) {
									// Stride count times two gives steps; 600 strides become 1,200
									// steps.
									int stepCount = data.getStride().intValue() * 2;
									trainingData.setCounts(stepCount);
			    					callbackTrainingData(MeasureService.this.trainingData);
									if (targetManager.checkTarget(1, stepCount)) {
										callbackoverTheTarget(4);
									}
								}
								if (data.getDistance() != null) {
									Float d = uc.convertKmToM(data.getDistance());
									distance = d.intValue();
									trainingData.setDistance(distance);
			
			        				// 目標距離の判定と距離通知
									if (targetManager.checkTarget(2, distance)) {
										callbackoverTheTarget(5);
									}
				            		notifyForDistance(distance);
								}
								if (data.getSpeed() != null) {
									speed = uc.convertKMPHToMPS(data.getSpeed());
									trainingData.setRealtimeSpeed(speed);
								}
							}
							
				   			// Rows are rate-limited: a new one is inserted when none exists or the
				   			// last is older than 5,000 ms. Otherwise the last stored row is
				   			// broadcast unchanged.
				   			long now = System.currentTimeMillis();
							boolean isWrite = false;
					        LocationData newLocation = dbh.getLastLocation(trainingData.getId());
					        if (newLocation == null) {
					        	newLocation = new LocationData();
					        	isWrite = true;
					        } else {
					        	if (now - newLocation.getTimeStamp() > ANT_WRITE_INTERVAL) {
					        		isWrite = true;
					        	}
					        }
					        if (isWrite == true) {
								newLocation.setTimeStamp(now);
								// Speed and distance are written only when one of the ANT speed
								// sources is enabled and the sensor reported them.
								if ((settings.getUseCadence() || settings.getUseFootpod()) && data.getSpeed() != null) {
									newLocation.setSpeed(speed);
								}
								if ((settings.getUseCadence() || settings.getUseFootpod()) && data.getDistance() != null) {
									newLocation.setDistance(distance);
								}
								newLocation.setTrainType(trainingData.getTrainingType());
								newLocation.setHeartrate(trainingData.getRealtimeHeartrate());
								newLocation.setCadence(trainingData.getRealtimeCadence());
						        dbh.insertLocation(newLocation, trainingData.getId());
					        }
					        MeasureService.this.callbackLocation(newLocation, false);
						}
					}
				};
		    }
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A change to the location service setting re-registers providers with the new choice
		// while measuring; in any other state it only removes them.
		if (key.equalsIgnoreCase("pref_key_location_service")) {
			if (trainingData != null) {
				if (trainingData.getStatus() == 1) {
					unregisterLocationListeners();
					registerLocationListener();
				} else {
					unregisterLocationListeners();
				}
			}
		}
	}
}
