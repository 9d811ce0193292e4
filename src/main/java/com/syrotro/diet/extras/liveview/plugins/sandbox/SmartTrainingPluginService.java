/*
 * Runs a watch plugin that controls a training session held by MeasureService and mirrors it on
 * the watch screen. startPlugin starts and binds the service. The connection then fetches the
 * active TrainingData, builds a LiveViewControlDisplay and registers the callback. Button presses
 * reach button, which issues start, pause, stop or restart calls over the binder, reads the new
 * status back and redraws. The service pushes updates through the callback, which also redraws.
 * measureServiceBind, trainingData and controlDisplay are shared by these paths and are empty
 * until a connection or a pushed update fills them, so button checks trainingData and
 * measureServiceBind first.
 */
package com.syrotro.diet.extras.liveview.plugins.sandbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.diet.extras.liveview.plugins.AbstractPluginService;
import com.syrotro.diet.extras.liveview.plugins.PluginUtils;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

/**
 * Smart Training plugin
 */
public class SmartTrainingPluginService extends AbstractPluginService {

    private int screenMode = 1;
    /**
     * Set in onCreate. onServiceConnected reads the unit system from it, and saveTrainType writes
     * the chosen training type to it.
     */
    private GeneralSettings settings;
    /**
     * Rebuilt on each service connection. It renders TrainingData into the bitmap sent to the
     * watch, and while a training runs it also holds whether stop or pause is the selected action.
     */
    private LiveViewControlDisplay controlDisplay;

    private TrainingData trainingData;

    /**
     * Replaces the data that button switches on. updateTrainingData calls it with each push from
     * the service, so presses act on the latest status.
     */
    public void setTrainingData(TrainingData trainingData) {
        this.trainingData = trainingData;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must precede the service connection, because onServiceConnected dereferences
        // settings when building the unit converter.
        settings = GeneralSettings.getInstance(getBaseContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWork();
    }

    @Override
    protected boolean isSandboxPlugin() {
        return true;
    }

    @Override
    protected void startWork() {
    }

    @Override
    protected void stopWork() {
    }

    @Override
    protected void onUnregistered() throws RemoteException {
    }

    @Override
    protected void onServiceConnectedExtended(ComponentName className, IBinder service) {

    }

    @Override
    protected void onServiceDisconnectedExtended(ComponentName className) {

    }

    @Override
    protected void onSharedPreferenceChangedExtended(SharedPreferences prefs, String key) {

    }

    @Override
    protected void startPlugin() {
        Intent intent = new Intent(this, MeasureService.class);//get intent to start service class
        intent.putExtra("MODE", 6);//setup the Mode property
        // Starting the service before binding keeps it running after stopPlugin unbinds, so a
        // training in progress is not ended by closing the plugin.
        startService(intent);//start the service
        bindService(intent, measureServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void stopPlugin() {
        // unbindService throws if the connection is not bound. The exception is logged so that
        // stopping the plugin does not fail. The callback is released first, so the service no
        // longer redraws the watch; startPlugin registers it again on the next connection.
        try {
            if (measureServiceBind != null) {
                measureServiceBind.unregisterCallback(callback);
            }
            if (measureServiceConnection != null) {
                unbindService(measureServiceConnection);
            }
        } catch (Exception e) {
            Log.e("SmartTraining", "", e);
        }
    }

    /**
     * Handles a watch button press according to the training status: 0 idle, 1 running, 2 paused.
     * Presses are ignored until trainingData is set by the service connection or a callback, and
     * while the service is disconnected. A
     * button with no action in the current status returns before the redraw, so the screen only
     * refreshes after a handled press.
     */
    @Override
    protected void button(String buttonType, boolean doublepress, boolean longpress) {
        try {
            if (trainingData != null && measureServiceBind != null) {
                switch (trainingData.getStatus()) {
                    case 0: // idle

                        // In idle, right and left step through the training types. Each new index
                        // is written to settings and sent to the service, so the phone setting,
                        // the service and the screen agree.
                        if (buttonType.equalsIgnoreCase("right")) {
                            trainingData.selectNextTrainingType(this);
                            saveTrainType(trainingData.getTrainingType());
                            measureServiceBind.setTrainType(trainingData.getTrainingType());
                        } else if (buttonType.equalsIgnoreCase("left")) {
                            trainingData.selectPrevTrainingType(this);
                            saveTrainType(trainingData.getTrainingType());
                            measureServiceBind.setTrainType(trainingData.getTrainingType());
                        } else if (buttonType.equalsIgnoreCase("select")) {
                            // The status is read back from the service instead of assumed, so the
                            // next press switches on what the service actually reports.
                            measureServiceBind.startMeasure();
                            trainingData.setStatus(measureServiceBind.getStatus());
                            // This asks the watch to keep its screen on automatically once a
                            // training starts.
                            mLiveViewAdapter.screenOnAuto(mPluginId);
                        } else
                            return;
                        break;
                    case 1: // running
                        if (buttonType.equalsIgnoreCase("right")) {
                            // While running, left and right both flip the selected action between
                            // stop and pause. They change only the display state, and select then
                            // applies the choice.
                            controlDisplay.toggleBtnStop();
                        } else if (buttonType.equalsIgnoreCase("left")) {
                            controlDisplay.toggleBtnStop();
                        } else if (buttonType.equalsIgnoreCase("select")) {
                            // Select stops or pauses depending on the current selection. For
                            // example, after one right press from pause, stop is chosen and the
                            // measurement ends.
                            if (controlDisplay.isBtnStop()) {
                                measureServiceBind.stopMeasure();
                                trainingData.setStatus(measureServiceBind.getStatus());
                            } else {
                                measureServiceBind.pauseMeasure();
                                trainingData.setStatus(measureServiceBind.getStatus());
                            }
                        } else
                            return;
                        break;
                    case 2: // paused
                        // While paused, only select has an effect; it resumes the measurement.
                        if (buttonType.equalsIgnoreCase("select")) {
                            measureServiceBind.restartMeasure();
                            trainingData.setStatus(measureServiceBind.getStatus());
                        } else
                            return;
                        break;
                }
                // Redraws with the status just read back, so the watch shows the new state without
                // waiting for a service push.
                controlDisplay.setData(trainingData);
                Bitmap bmp = controlDisplay.createBitmap();
                PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp);
            }
        } catch (RemoteException e) {
            Log.e("SmartTraining", "", e);
        }
    }

    private void saveTrainType(int trainType) {
        // trainType is used as an index into training_types_value, so it must lie within that
        // array. For example, index 2 stores the array's third entry as the setting.
        String[] values = getResources().getStringArray(R.array.training_types_value);
        settings.setTrainingType(values[trainType]);
    }

    @Override
    protected void displayCaps(int displayWidthPx, int displayHeigthPx) {
    }

    @Override
    protected void screenMode(int mode) {
    }

    @Override
    protected void openInPhone(String openInPhoneAction) {
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Smart training

    private IMeasureService measureServiceBind = null;

    private ServiceConnection measureServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The callback is registered once the current data is fetched and the display is
                // created. When no training is active, an empty TrainingData is shown instead.
                measureServiceBind = IMeasureService.Stub.asInterface(service);
                trainingData = measureServiceBind.getActiveTrainingData();
                if (trainingData == null) {
                    trainingData = new TrainingData();
                }
                UnitConverter unitConverter = new UnitConverter(getBaseContext(), settings.getUnitSystem());
                // The string for unit 0 in the chosen unit system becomes the distance label
                // passed to the display.
                String unitDistance = unitConverter.getUnitString(0);
                controlDisplay = new LiveViewControlDisplay(getBaseContext(), trainingData, unitDistance);
                // updateTrainingData and overtheTarget draw through controlDisplay, so the display
                // has to exist before the service can call back.
                measureServiceBind.registerCallback(callback);
                Bitmap bmpDisp;
                bmpDisp = controlDisplay.createBitmap();
                // Sends a first frame immediately, so the watch shows the current or empty
                // training before any update arrives.
                PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmpDisp);
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes button ignore presses until the next connection.
            // trainingData and controlDisplay keep their last values.
            measureServiceBind = null;
        }
    };

    /**
     * The remote service callback
     */
    private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {

        @Override
        public void restartMeasure(TrainingData trainData) throws RemoteException {
        }

        @Override
        public void pauseMeasure(TrainingData trainData) throws RemoteException {
        }

        @Override
        public void autoStopMeasure() throws RemoteException {
        }

        @Override
        public void stopMeasure(TrainingData trainData) throws RemoteException {
        }

        @Override
        public void startMeasure(TrainingData trainData) throws RemoteException {
        }

        @Override
        public void updateSatellites(int numberOfSatellites) throws RemoteException {
        }

        @Override
        public void updateTrainingData(TrainingData trainingData)
                throws RemoteException {
            // Stores the pushed data first, so a button press after this update acts on the
            // service's latest status.
            setTrainingData(trainingData);
            controlDisplay.setData(trainingData);
            Bitmap bmp = controlDisplay.createBitmap();
            PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp); //TODO: better implementation
        }

        @Override
        public void updateLocation(LocationData locationData,
                                   boolean showMapOnResumeResult) throws RemoteException {
        }

        @Override
        public void overtheTarget(int targetType) throws RemoteException {
            // Lights the LED and vibrates the watch before redrawing with the crossed target type
            // marked, so the user notices the event even without looking at the screen.
            mLiveViewAdapter.ledControl(mPluginId, 50,50,50);
            mLiveViewAdapter.vibrateControl(mPluginId, 50,50);
            controlDisplay.setOverTargetType(targetType);
            Bitmap bmp = controlDisplay.createBitmap();
            PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp); //TODO: better implementation
        }

        @Override
        public void updateTargetValue(int targetType, long targetValue)
                throws RemoteException {
        }

        @Override
        public void updateOrientation(float azimuth, float pitch, float roll)
                throws RemoteException {
        }
    };
}
