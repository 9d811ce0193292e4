/*
 * Bridges a Pebble watch app and the measuring service. On creation it registers a handler for
 * messages from the watch app and binds to MeasureService. Once bound, it registers a callback,
 * fetches the active training (or a blank one of the configured type) and pushes it to the watch.
 * Commands from the watch either choose which metric the watch shows, which is kept in settings,
 * or start, stop, pause or restart the measurement or change the training type; the current data
 * is resent after each one. Measurement callbacks push throttled metric updates and stopwatch
 * control messages, and onDestroy unregisters, unbinds and removes the watch receiver.
 */
package com.syrotro.pebble;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;
import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchAppService extends Service {
    private static final String TAG = WatchAppService.class.getSimpleName();
    /**
     * Both the received-data handler and every send use this identifier, so messages go only to
     * that watch app and come only from it.
     */
    private static final UUID PEBBLE_APP_UUID = UUID.fromString("0D63E9A4-7D00-4989-B15C-77A0188AC859");

    /**
     * Dictionary keys shared with the watch app; their numbers must match the keys the watch side
     * reads and writes.
     */
    private static final int KEY_STATUS = 0;
    private static final int KEY_CMD = 1;
    private static final int KEY_TRAINING_TYPE = 2;
    private static final int KEY_VAL_DURATION = 3;
    private static final int KEY_VAL_BOTTOM = 4;
    private static final int KEY_UNT_BOTTOM = 5;
    private static final int KEY_CONTROL_STOPWATCH = 9;
    private static final int KEY_GET_VERSION = 10;
    private static final int KEY_VER = 17;

    /**
     * Values of KEY_CMD from the watch: 1 to 6 choose the metric shown in the bottom field, 7 to
     * 10 drive the measurement, and 11 to 16 choose the training type, passed to setTrainType as 0
     * to 5.
     */
    private static final int CMD_GET_DISTANCE = 1;
    private static final int CMD_GET_CALORIES = 2;
    private static final int CMD_GET_SPEED = 3;
    private static final int CMD_GET_HEARTRATE = 4;
    private static final int CMD_GET_CADENCE = 5;
    private static final int CMD_GET_STEPS = 6;
    private static final int CMD_START = 7;
    private static final int CMD_RESTART = 8;
    private static final int CMD_STOP = 9;
    private static final int CMD_PAUSE = 10;
    private static final int CMD_SEL_WALK = 11;
    private static final int CMD_SEL_RUN = 12;
    private static final int CMD_SEL_SWIM = 13;
    private static final int CMD_SEL_WHEELCHAIR = 14;
    private static final int CMD_SEL_BICYCLE = 15;
    private static final int CMD_SEL_CUB = 16;

    /**
     * Values of KEY_CONTROL_STOPWATCH that tell the watch what to do with its stopwatch; regular
     * data updates send CMD_NO_CONTROL.
     */
    private static final byte CMD_NO_CONTROL = 0;
    private static final byte CMD_CONTROL_START = 1;
    private static final byte CMD_CONTROL_STOP = 2;
    private static final byte CMD_CONTROL_RESTART = 3;

    private final WatchAppService self = this;

    private TrainingData mTrainingData;
    private PebbleKit.PebbleDataReceiver mDataReceiver;
    /**
     * The selected metric, one of the CMD_GET_ values, restored from settings in onCreate and read
     * by isChanged and sendTrainingData. For any other value no metric matches, so the watch gets
     * an empty value and unit.
     */
    private int mCmd = -1;
    private GeneralSettings mSettings;
    private UnitConverter mUc;
    /**
     * Null until the bind completes, and again after a disconnect or destroy; the watch handler
     * drops commands while it is null.
     */
    private IMeasureService mMeasureServiceBind = null;
    private ServiceConnection mMeasureServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the AIDL proxy; the calls below are IPC and may throw
            // RemoteException.
            mMeasureServiceBind = IMeasureService.Stub.asInterface(service);

            try {
                // The callback is registered first so that later measurement updates reach this
                // service; the snapshot sent next gives the watch data before any update arrives.
                mMeasureServiceBind.registerCallback(mMeasureServiceCallback);
                mTrainingData = mMeasureServiceBind.getActiveTrainingData();
                // Without an active training, a fresh object carrying the configured training type
                // is sent, so the watch still shows the selected sport.
                if(mTrainingData == null){
                    mTrainingData = new TrainingData();
                    mTrainingData.setTrainingType(mSettings.getTrainingType());
                }
                sendTrainingData(mTrainingData);
            } catch (RemoteException e) {
                Log.w("SmartTraining", e.getMessage(), e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMeasureServiceBind = null;
        }

    };

    /**
     * Wall-clock time of the last throttled update that was actually sent; the starting value of 0
     * lets the first update pass the 5-second check.
     */
    private long mLastSentTime = 0;
    private IMeasureServiceCallback mMeasureServiceCallback = new IMeasureServiceCallback.Stub() {

        @Override
        public void updateTrainingData(TrainingData trainingData)
                throws RemoteException {
            long nowTime = System.currentTimeMillis();
            // Send to the watch at most every 5 seconds, and only when the shown values changed
            if(nowTime - mLastSentTime > 5000){
                // Compares against the stored snapshot, which is replaced by a clone whenever the
                // window has passed, even if nothing was sent. Example: at t=6000 ms with
                // mLastSentTime 0, an unchanged snapshot is not sent and mLastSentTime stays 0, so
                // the next update is checked again at once.
                boolean isChanged = isChanged(mTrainingData, trainingData);

                if(isChanged){
                    sendTrainingData(trainingData);
                    mLastSentTime = System.currentTimeMillis();
                }

                mTrainingData = trainingData.clone();
            }
        }

        @Override
        public void updateTargetValue(int targetType, long targetValue)
                throws RemoteException {
        }

        @Override
        public void updateSatellites(int satellites) throws RemoteException {
        }

        @Override
        public void updateOrientation(float azimuth, float pitch, float roll)
                throws RemoteException {
        }

        @Override
        public void updateLocation(LocationData locationData, boolean first)
                throws RemoteException {
        }

        // Stop and pause both send the stop control code, along with the status and the elapsed
        // seconds.
        @Override
        public void stopMeasure(TrainingData trainingData)
                throws RemoteException {
            sendStoptime(trainingData);
        }

        @Override
        public void startMeasure(TrainingData trainingData)
                throws RemoteException {
            sendStarttime(trainingData);
        }

        @Override
        public void restartMeasure(TrainingData trainingData)
                throws RemoteException {
            sendRestarttime(trainingData);
        }

        @Override
        public void pauseMeasure(TrainingData trainingData)
                throws RemoteException {
            sendStoptime(trainingData);
        }

        @Override
        public void overtheTarget(int targetType) throws RemoteException {
            // The alert goes out as a Pebble notification broadcast rather than as an app message.
            sendAlertToPebble(self.getString(R.string.no_i18n_app_name),
                    "The goal was achieved!");
        }

        @Override
        public void autoStopMeasure() throws RemoteException {
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings and the unit converter must be ready before the bind below, because the
        // connection callback and every send read them.
        mSettings = GeneralSettings.getInstance(this);
        mUc = new UnitConverter(this, mSettings.getUnitSystem());
        // Restores the metric last chosen on the watch, so the choice survives a restart of this
        // service between connections.
        mCmd = mSettings.getWatchAppServiceCmd();

        mDataReceiver = new PebbleKit.PebbleDataReceiver(PEBBLE_APP_UUID) {
            @Override
            public void receiveData(Context context, int transactionId,
                                    PebbleDictionary data) {
                // Every message is acknowledged at once, before parsing, so the watch gets an ack
                // even when the command is ignored.
                PebbleKit.sendAckToPebble(self, transactionId);

                // A version reply is only logged and does not affect command handling.
                Long verLong = data.getUnsignedIntegerAsLong(KEY_VER);
                if (verLong != null) {
                    int ver = verLong.intValue();
                    Log.w("SmartTraining", "WatchApp Version: " + ver);
                }

                Long cmdLong = data.getUnsignedIntegerAsLong(KEY_CMD);
                if (cmdLong != null) {
                    int cmd = cmdLong.intValue();
                    // Commands that arrive before the bind completes are dropped without a reply,
                    // metric selections included.
                    if (mMeasureServiceBind == null) {
                        return;
                    }

                    try {
                        // Unknown command values match no case and only cause the current data to
                        // be resent.
                        switch (cmd) {
                            case CMD_GET_DISTANCE:
                            case CMD_GET_CALORIES:
                            case CMD_GET_SPEED:
                            case CMD_GET_HEARTRATE:
                            case CMD_GET_CADENCE:
                            case CMD_GET_STEPS:
                                mCmd = cmd;
                                mSettings.setWatchAppServiceCmd(mCmd);
                                break;
                            case CMD_START:
                                mMeasureServiceBind.startMeasure();
                                break;
                            case CMD_RESTART:
                                mMeasureServiceBind.restartMeasure();
                                break;
                            case CMD_STOP:
                                mMeasureServiceBind.stopMeasure();
                                break;
                            case CMD_PAUSE:
                                mMeasureServiceBind.pauseMeasure();
                                break;
                            case CMD_SEL_WALK:
                                mMeasureServiceBind.setTrainType(0);
                                break;
                            case CMD_SEL_RUN:
                                mMeasureServiceBind.setTrainType(1);
                                break;
                            case CMD_SEL_SWIM:
                                mMeasureServiceBind.setTrainType(2);
                                break;
                            case CMD_SEL_WHEELCHAIR:
                                mMeasureServiceBind.setTrainType(3);
                                break;
                            case CMD_SEL_BICYCLE:
                                mMeasureServiceBind.setTrainType(4);
                                break;
                            case CMD_SEL_CUB:
                                mMeasureServiceBind.setTrainType(5);
                                break;
                        }

                        // After every command the active training is fetched again and sent
                        // without throttling, so the watch shows the result at once, for example
                        // the new training type after CMD_SEL_RUN.
                        mTrainingData = mMeasureServiceBind.getActiveTrainingData();
                        if(mTrainingData == null){
                            mTrainingData = new TrainingData();
                            mTrainingData.setTrainingType(mSettings.getTrainingType());
                        }
                        sendTrainingData(mTrainingData);
                    } catch (RemoteException e) {
                        Log.w("SmartTraining", e.getMessage(), e);
                    }

                }
            }
        };

        // Registered with this service's context; onDestroy removes it with unregisterReceiver.
        PebbleKit.registerReceivedDataHandler(self, mDataReceiver);

        Intent measureService = new Intent(this, MeasureService.class);
        // BIND_AUTO_CREATE creates MeasureService if needed; the binder arrives later,
        // asynchronously, in mMeasureServiceConn.
        bindService(measureService, mMeasureServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locks the service object, the same monitor held by the synchronized send methods, so
        // teardown does not interleave with those sends.
        synchronized (this) {
            if (mMeasureServiceBind != null) {
                try{
                    // Unregistering before unbinding stops further callbacks into this service
                    // while it is being destroyed.
                    mMeasureServiceBind.unregisterCallback(mMeasureServiceCallback);
                }catch(RemoteException e){
                    Log.w("SmartTraining", e.getMessage(), e);
                }
            }
            mMeasureServiceBind = null;
            unbindService(mMeasureServiceConn);

            if(mDataReceiver != null){
                unregisterReceiver(mDataReceiver);
                mDataReceiver = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * True when the training type or status differs, or when the formatted string of the selected
     * metric differs. Because formatted strings are compared, a change that leaves the shown text
     * the same does not trigger a send.
     */
    private boolean isChanged(TrainingData before, TrainingData after){
        return before.getTrainingType() != after.getTrainingType() ||
                before.getStatus() != after.getStatus() ||
                (mCmd == CMD_GET_STEPS && !before.getUnitFormattedPedomenter(mUc).equals(after.getUnitFormattedPedomenter(mUc))) ||
                (mCmd == CMD_GET_CADENCE && !before.getUnitFormattedCadence(mUc).equals(after.getUnitFormattedCadence(mUc))) ||
                (mCmd == CMD_GET_SPEED && !before.getUnitFormattedSpeed(mUc).equals(after.getUnitFormattedSpeed(mUc))) ||
                (mCmd == CMD_GET_DISTANCE && !before.getUnitFormattedDistance(mUc).equals(after.getUnitFormattedDistance(mUc))) ||
                (mCmd == CMD_GET_CALORIES && !before.getUnitFormattedCalories(mUc).equals(after.getUnitFormattedCalories(mUc))) ||
                (mCmd == CMD_GET_HEARTRATE && !before.getUnitFormattedHeartrate(mUc).equals(after.getUnitFormattedHeartrate(mUc)));
    }

    private synchronized void sendTrainingData(TrainingData trainingData) {
        if (trainingData != null) {
            PebbleDictionary data = new PebbleDictionary();
            // Status and training type are narrowed to a single signed byte to fit addInt8.
            data.addInt8(KEY_STATUS, Integer.valueOf(trainingData.getStatus()).byteValue());
            data.addInt8(KEY_TRAINING_TYPE, Integer.valueOf(trainingData.getTrainingType()).byteValue());
            // The division truncates: a time span of 65999 gives 65.
            data.addInt32(KEY_VAL_DURATION, (int) trainingData.getTimeSpan() / 1000);

            String value = "";
            String unit = "";
            // Chooses the formatted value and its unit label for the selected metric; each metric
            // passes its own index to getUnitString, and steps use a fixed label.
            switch (mCmd) {
                case CMD_GET_DISTANCE:
                    value = trainingData.getUnitFormattedDistance(mUc);
                    unit = mUc.getUnitString(0);
                    break;
                case CMD_GET_CALORIES:
                    value = trainingData.getUnitFormattedCalories(mUc);
                    unit = mUc.getUnitString(4);
                    break;
                case CMD_GET_SPEED:
                    value = trainingData.getUnitFormattedSpeed(mUc);
                    unit = mUc.getUnitString(3);
                    break;
                case CMD_GET_HEARTRATE:
                    value = trainingData.getUnitFormattedHeartrate(mUc);
                    unit = mUc.getUnitString(5);
                    break;
                case CMD_GET_CADENCE:
                    value = trainingData.getUnitFormattedCadence(mUc);
                    unit = mUc.getUnitString(6);
                    break;
                case CMD_GET_STEPS:
                    value = trainingData.getUnitFormattedPedomenter(mUc);
                    unit = "steps";
                    break;
                default:
                    break;
            }
            data.addString(KEY_VAL_BOTTOM, value);
            data.addString(KEY_UNT_BOTTOM, unit);
            // Marks this as a plain data update, unlike the start, stop and restart messages
            // below.
            data.addInt8(KEY_CONTROL_STOPWATCH, CMD_NO_CONTROL);

            PebbleKit.sendDataToPebble(this, PEBBLE_APP_UUID, data);
        }
    }

    /**
     * Stopwatch messages carry only the status, the duration and a control code, with no training
     * type or metric fields.
     */
    private void sendStarttime(TrainingData trainingData) {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt8(KEY_STATUS, Integer.valueOf(trainingData.getStatus()).byteValue());
        data.addInt32(KEY_VAL_DURATION, (int) trainingData.getTimeSpan() / 1000);
        data.addInt8(KEY_CONTROL_STOPWATCH, CMD_CONTROL_START);

        PebbleKit.sendDataToPebble(this, PEBBLE_APP_UUID, data);
    }

    private synchronized void sendRestarttime(TrainingData trainingData) {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt8(KEY_STATUS, Integer.valueOf(trainingData.getStatus()).byteValue());
        data.addInt32(KEY_VAL_DURATION, (int) trainingData.getTimeSpan() / 1000);
        data.addInt8(KEY_CONTROL_STOPWATCH, CMD_CONTROL_RESTART);

        PebbleKit.sendDataToPebble(this, PEBBLE_APP_UUID, data);
    }

    private synchronized void sendStoptime(TrainingData trainingData) {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt8(KEY_STATUS, Integer.valueOf(trainingData.getStatus()).byteValue());
        data.addInt32(KEY_VAL_DURATION, (int) trainingData.getTimeSpan() / 1000);
        data.addInt8(KEY_CONTROL_STOPWATCH, CMD_CONTROL_STOP);

        PebbleKit.sendDataToPebble(this, PEBBLE_APP_UUID, data);
    }

    private void sendAlertToPebble(String title, String message) {

        // Uses the Pebble notification intent, where notificationData is a JSON array holding one
        // object with a title and a body.
        final Intent i = new Intent("com.getpebble.action.SEND_NOTIFICATION");

        final Map<String, String> data = new HashMap<String, String>();
        data.put("title", title);
        data.put("body", message);
        final JSONObject jsonData = new JSONObject(data);

        final String notificationData = new JSONArray().put(jsonData).toString();

        i.putExtra("messageType", "PEBBLE_ALERT");
        i.putExtra("sender", getString(R.string.no_i18n_app_name));
        i.putExtra("notificationData", notificationData);

        sendBroadcast(i);
    }

    private void sendGetWatchAppVersion() {
        PebbleDictionary data = new PebbleDictionary();
        data.addInt8(KEY_GET_VERSION, (byte) 1);
        PebbleKit.sendDataToPebble(this, PEBBLE_APP_UUID, data);
    }

}
