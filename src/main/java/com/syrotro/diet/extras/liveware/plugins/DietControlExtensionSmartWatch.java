/*
 * Drives a three-screen touch interface on a wrist display for a measurement service, and mirrors
 * that service's training data onto the watch. The start lifecycle call starts and binds
 * MeasureService. The connection then registers a callback and loads the active TrainingData.
 * Service callbacks and touch events both redraw bitmaps through two guarded helpers. Those
 * helpers draw only when the target screen equals showingDisplay, the single field that records
 * which of the control, training-type and pause/finish screens is current. A touch press draws a
 * pressed tile and vibrates; the release runs the action and usually switches screens.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.syrotro.ui.common.GpsStatusView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/*
 * Control extension showing the training data on the SmartWatch and
 * letting the user select the training type and start, pause, resume
 * or finish the measurement.
 */
public class DietControlExtensionSmartWatch extends ControlExtension
        implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = DietControlExtensionSmartWatch.class.getSimpleName();

    /**
     * Intent extra keys for the training data and the over-target type sent to
     * DietExtensionService; overtheTarget writes the same key strings as literals.
     */
    public static final String EXTRA_TRAINING_DATA = "EXTRA_TRAINING_DATA";
    public static final String EXTRA_TYPE_OVER_TARGET = "EXTRA_TYPE_OVER_TARGET";
	
	/**
	 * Pixel size of the watch control area, read once from dimension resources and passed to every
	 * screen renderer.
	 */
	private final int mWidth;

	private final int mHeight;

	private GeneralSettings mSettings;
	
	private Handler mHandler;
	
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean mIsVisible = false;
	
	private final Context mContext;

	/**
	 * One renderer per screen; mControlDisplay is replaced when the unit system preference
	 * changes, while the other two keep the converter built in the constructor.
	 */
	private LivewareControlDisplaySmartwatch mControlDisplay;
	private LivewareSelectControlDisplaySmartwatch mSelectControlDisplay;
	private LivewareSelectTrainTypeDisplaySmartwatch mSelectTrainTypeDisplay;
	
	/**
	 * Snapshot of the measurement shown on the watch; it stays null until the service connects,
	 * and until then refreshDisplayAsShowingDisplay draws nothing.
	 */
	private TrainingData mTrainingData;
	
	private final DietControlExtensionSmartWatch self = this;
	
	/**
	 * Holds one of the DISPLAY_ constants below; 0 means the control screen is current at
	 * creation.
	 */
	private int showingDisplay = 0;
	
	/**
	 * Screen ids compared against showingDisplay by every draw and touch path; onPause stores the
	 * current one in settings.
	 */
	public final static int DISPLAY_CONTROL = 0;
	public final static int DISPLAY_SELECT_TRAINTYPE = 1;
	public final static int DISPLAY_SELECT_CONTROL = 2;
	
	/**
	 * Create the control extension.
	 *
	 * @param hostAppPackageName
	 *            Package name of host application.
	 * @param context
	 *            The context.
	 * @param handler
	 *            The handler to use
	 */
	DietControlExtensionSmartWatch(final String hostAppPackageName,
			final Context context, final Handler handler) {
		//Call super constructor to initialize extension
		super(context, hostAppPackageName);

		// The handler is checked before any other work, so a bad caller fails before settings
		// listeners are registered.
		if (handler == null) {
			throw new IllegalArgumentException("handler == null");
		}
		mHandler = handler;

		// Width and height must be set before the screen renderers below are built, because each
		// receives them.
		mWidth = getSupportedControlWidth(context); 
		mHeight = getSupportedControlHeight(context);
		mContext = context;
        mSettings = GeneralSettings.getInstance(context);
        mSettings.registerOnSharedPreferenceChangeListener(this);

        // Each screen gets its own UnitConverter, built from the current unit system. The control
        // screen is rebuilt with a new one when the unit system changes.
        mControlDisplay = new LivewareControlDisplaySmartwatch(mContext, mSettings, new UnitConverter(mContext, mSettings.getUnitSystem()), mWidth, mHeight);
        mSelectControlDisplay = new LivewareSelectControlDisplaySmartwatch(mContext, mSettings, new UnitConverter(mContext, mSettings.getUnitSystem()), mWidth, mHeight);
        mSelectTrainTypeDisplay = new LivewareSelectTrainTypeDisplaySmartwatch(mContext, mSettings, new UnitConverter(mContext, mSettings.getUnitSystem()), mWidth, mHeight);
	}

	/**
	 * Get supported control width.
	 *
	 * @param context
	 *            The context.
	 * @return the width.
	 */
	public static int getSupportedControlWidth(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_control_width);
	}

	/**
	 * Get supported control height.
	 *
	 * @param context
	 *            The context.
	 * @return the height.
	 */
	public static int getSupportedControlHeight(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_control_height);
	}

	@Override
	public void onDestroy() {
		// Mirrors the registration in the constructor, so preference changes stop redrawing once
		// the extension is destroyed.
		mSettings.unregisterOnSharedPreferenceChangeListener(this);
		mHandler = null;
	}

	@Override
	public void onStart() {
        // Starting the service as well as binding keeps it running after onStop unbinds; MODE 6 is
        // passed to the service unchanged.
        Intent it = new Intent(mContext, MeasureService.class);
        it.putExtra("MODE", 6);
        mContext.startService(it);

        mContext.bindService(it, measureServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		// The callback is unregistered before unbinding, while the binder is still usable; any
		// failure, such as unbinding when not bound, is only logged.
		try {
			if (measureServiceBind != null) {
				measureServiceBind.unregisterCallback(callback);
			}
			mContext.unbindService(measureServiceConnection);
		} catch (Exception e) {
            Log.e("SmartTraining", "", e);
		}
	}

	/**
	 * Null until onServiceConnected runs and again after a disconnect; the touch handlers call it
	 * without a null check.
	 */
	private IMeasureService measureServiceBind = null;
	private ServiceConnection measureServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			try {
				// The callback is registered before the training data is read, so later updates
				// reach this extension.
				measureServiceBind = IMeasureService.Stub.asInterface(iBinder);
				measureServiceBind.registerCallback(callback);
				mTrainingData = measureServiceBind.getActiveTrainingData();
                // With no active training, an empty TrainingData using the training type saved in
                // settings is shown instead.
                if (mTrainingData == null) {
                    mTrainingData = new TrainingData();
                    mTrainingData.setTrainingType(mSettings.getTrainingType());
                }
                refreshDisplayAsShowingDisplay();
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			measureServiceBind = null;
		}
	};

	/**
	 * Receives measurement events from the service; only autoStopMeasure, updateTrainingData,
	 * updateLocation and overtheTarget have bodies.
	 */
	private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {
		@Override
		public void startMeasure(TrainingData trainingData) throws RemoteException {
		}
		@Override
		public void pauseMeasure(TrainingData trainingData) throws RemoteException {
		}
		@Override
		public void restartMeasure(TrainingData trainingData) throws RemoteException {
		}
		@Override
		public void stopMeasure(TrainingData trainingData) throws RemoteException {
		}
		@Override
		public void autoStopMeasure() throws RemoteException {
			// Automatic stop gets the long five-pulse notification pattern rather than a tap
			// pattern.
			startVib(VibrateType.VIB_NTF_TARGET);
		}
		@Override
		public void updateOrientation(float value0, float value1, float value2)
				throws RemoteException {
		}
		@Override
		public void updateTrainingData(TrainingData trainingData)
                throws RemoteException {
		    // Updates are applied only while the control screen is current; on the selection
		    // screens even mTrainingData is left unchanged.
		    if (showingDisplay == DISPLAY_CONTROL) {
		        setTrainingData(trainingData);
	            mControlDisplay.setData(trainingData);
	            // The control screen is drawn in 43-pixel cells: duration at (0,43), view panel at
	            // (0,86), training type at (0,0), control button at (86,0).
	            refreshDisplayPartial(mControlDisplay.createBitmapDuration(), 0, 43, DISPLAY_CONTROL);
	            refreshDisplayPartial(mControlDisplay.createBitmapViewPanel(false), 0, 86, DISPLAY_CONTROL);    
                refreshDisplayPartial(mControlDisplay.createBitmapTrainingType(false), 0, 0, DISPLAY_CONTROL);    
	            refreshDisplayPartial(mControlDisplay.createBitmapControl(false), 86, 0, DISPLAY_CONTROL);    
		    }
		}
		@Override
		public void updateLocation(LocationData locationData,
		        boolean fromLocationListener)
		        throws RemoteException {
		    // Each location update marks GPS as found in the status cell at (43,0); the call is
		    // guarded by refreshDisplayPartial, so nothing is drawn on other screens.
		    refreshDisplayPartial(
		            mControlDisplay.createBitmapGpsStatus(
                            getGpsSettings(),
                            GpsStatusView.Status.GPS_STATUS_FOUND),
		            43, 0, DISPLAY_CONTROL);
		}
		@Override
		public void updateSatellites(int num) throws RemoteException {
		}
		@Override
		public void overtheTarget(int type) throws RemoteException {
			// Hands the over-target event and the current training data to DietExtensionService
			// with the add action, then repaints the whole control screen.
			Intent intent = new Intent(
					mContext, DietExtensionService.class);
			intent.putExtra("EXTRA_TYPE_OVER_TARGET", type);
			intent.putExtra("EXTRA_TRAINING_DATA", mTrainingData);
			intent.setAction("com.syrotro.diet.extras.liveware.plugins.action.add");
			mContext.startService(intent);
			Bitmap bmp = mControlDisplay.createBitmapFullScreen(mTrainingData);
	        refreshDisplay(bmp, DISPLAY_CONTROL);
		}
		@Override
		public void updateTargetValue(int type, long value) throws RemoteException {
		}
	};
	@Override
	public void onResume() {
	    mIsVisible = true;
	    // Resuming always returns to the control screen with the resume vibration and a full
	    // redraw, whatever screen was current when paused.
	    showingDisplay = DISPLAY_CONTROL;
	    
	    if (showingDisplay == DISPLAY_CONTROL) {
	        startVib(VibrateType.VIB_OPE_RESUME);
	    }
	    refreshDisplayAsShowingDisplay();
	}

	@Override
	public void onPause() {
		mIsVisible = false;
		// The current screen id is saved when the watch display is paused.
		mSettings.setShowingDisplayLiveware(showingDisplay);
	}
    
	private void refreshDisplayAsShowingDisplay() {
        // Chooses the renderer for the current screen; only the control screen needs the training
        // data, but the guard skips every screen until that data exists.
        if (mTrainingData != null) {
            Bitmap bmpDisp = null;
            if (showingDisplay == DISPLAY_CONTROL) {
                bmpDisp = mControlDisplay.createBitmapFullScreen(mTrainingData);
            } else if (showingDisplay == DISPLAY_SELECT_CONTROL) {
                bmpDisp = mSelectControlDisplay.createBitmapFullScreen();
            } else {
                bmpDisp = mSelectTrainTypeDisplay.createBitmapFullScreen();
            }
            refreshDisplay(bmpDisp, showingDisplay);
        }
	}
	
	@Override
	public void onSwipe(int direction) {
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
        // Touch handling is split in two: a press only draws feedback, and the matching release
        // runs the action.
        int pressedView = 0;
        // action 0 is a press, action 2 a release
		if (event.getAction() == 0) {
	        pressedView = getTouchedView(showingDisplay, event.getX(), event.getY());

	        if (showingDisplay == DISPLAY_CONTROL) {
	            pressControl(pressedView);
	        } else if (showingDisplay == DISPLAY_SELECT_TRAINTYPE) {
	            pressSelectTrainType(pressedView);
	        } else if (showingDisplay == DISPLAY_SELECT_CONTROL) {
	            pressSelectControl(pressedView);
            }
		} else if (event.getAction() == 2) {
	        pressedView = getTouchedView(showingDisplay, event.getX(), event.getY());
	        if (showingDisplay == DISPLAY_CONTROL) {
	            releaseControl(pressedView);
	        } else if (showingDisplay == DISPLAY_SELECT_TRAINTYPE) {
	            releaseSelectTrainType(pressedView);
	        } else if (showingDisplay == DISPLAY_SELECT_CONTROL) {
	            releaseSelectControl(pressedView);
            }
		}
	}

    /**
     * Maps coordinates to a view id using the static hit test of the current screen's renderer; an
     * unknown screen id yields 0, which the press and release handlers ignore.
     */
    private int getTouchedView(int showingDisplay, int x, int y) {
        int pressedView = 0;
        switch (showingDisplay) {
        case DISPLAY_CONTROL:
            pressedView = LivewareControlDisplaySmartwatch.getClickedView(
                    x, y);
            break;
        case DISPLAY_SELECT_TRAINTYPE:
            pressedView = LivewareSelectTrainTypeDisplaySmartwatch
                    .getClickedView(x, y);
            break;
        case DISPLAY_SELECT_CONTROL:
            pressedView = LivewareSelectControlDisplaySmartwatch
                    .getClickedView(x, y);
            break;
        }
        return pressedView;
    }

    /**
     * Runs the action for a released control-screen view after redrawing it unpressed.
     */
    private void releaseControl(int pressedView) {
        int top = 0;
        int left = 0;
        Bitmap bmpIcon;
        Bitmap bmpDisp;
        // views: 1 training type, 2 control button, 4 view panel
        switch (pressedView) {
        case 2:
            try {
                bmpIcon = mControlDisplay.createBitmapControl(false);
                top = 0;
                left = 86;
                refreshDisplayPartial(bmpIcon, left, top, DISPLAY_CONTROL);
                // Status 1 opens the pause/finish screen, status 0 starts measuring, and status 2
                // resumes; in each case the status is read back from the service rather than
                // assumed.
                if (mTrainingData.getStatus() == 1) {
                    bmpDisp = mSelectControlDisplay.createBitmapFullScreen();
                    // The full screen is drawn while showingDisplay is still DISPLAY_CONTROL,
                    // which is what lets the guarded refresh pass; switching the field first would
                    // suppress the drawing.
                    refreshDisplay(bmpDisp, DISPLAY_CONTROL);
                    showingDisplay = DISPLAY_SELECT_CONTROL;
                } else if (mTrainingData.getStatus() == 0) {
                    // After starting, the GPS cell is shown as searching until updateLocation
                    // marks it found.
                    measureServiceBind.startMeasure();
                    mTrainingData.setStatus(measureServiceBind.getStatus());
                    mControlDisplay.setData(mTrainingData);
                    refreshDisplayPartial(mControlDisplay.createBitmapControl(false), 86, 0, DISPLAY_CONTROL);
                    refreshDisplayPartial(mControlDisplay.createBitmapGpsStatus(
                            getGpsSettings(),
                            GpsStatusView.Status.GPS_STATUS_SEARCH),
                            43, 0, DISPLAY_CONTROL);
                } else if (mTrainingData.getStatus() == 2) {
                    measureServiceBind.restartMeasure();
                    mTrainingData.setStatus(measureServiceBind.getStatus());
                    mControlDisplay.setData(mTrainingData);
                    refreshDisplayPartial(mControlDisplay.createBitmapControl(false), 86, 0, DISPLAY_CONTROL);
                }
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
            break;
        case 1:
            // Changing the training type is blocked while the status is 2, matching the same check
            // in pressControl.
            if (mTrainingData.getStatus() != 2) {
                bmpIcon = mControlDisplay.createBitmapTrainingType(false);
                top = 0;
                left = 0;
                refreshDisplayPartial(bmpIcon, left, top, DISPLAY_CONTROL);
                bmpDisp = mSelectTrainTypeDisplay.createBitmapFullScreen();
                // Same order as above: draw under the old screen id, then switch.
                refreshDisplay(bmpDisp, DISPLAY_CONTROL);
                showingDisplay = DISPLAY_SELECT_TRAINTYPE;
            }
            break;
        case 4:
            // The unpressed panel is drawn first and the toggled panel over it in the same cell at
            // (0,86).
            refreshDisplayPartial(mControlDisplay.createBitmapViewPanel(false), 0, 86, DISPLAY_CONTROL);
            refreshDisplayPartial(mControlDisplay.createBitmapToggleViewPanel(), 0, 86, DISPLAY_CONTROL);
            break;
        }
    }
    /**
     * Maps a released tile to a training type and grid cell, applies a changed type through the
     * service, then returns to the control screen.
     */
    private void releaseSelectTrainType(int pressedView) {
        if (pressedView != 0) {
            try { 
                int top = 0;
                int left = 0;
                // selectedTrainType starts as the current type, so tile 99 (back) or an unlisted
                // id leaves the type unchanged and only closes the screen; for example, tile 5
                // selects type 4 at cell (43,43).
                int trainType = mTrainingData.getTrainingType();
                int selectedTrainType = trainType;
                // tiles 1-6 select training types 0-5, tile 99 goes back
                switch (pressedView) {
                case 1:
                    selectedTrainType = 0;
                    top = 0;
                    left = 0;
                    break;
                case 2:
                    selectedTrainType = 1;
                    top = 0;
                    left = 43;
                    break;
                case 3:
                    selectedTrainType = 2;
                    top = 0;
                    left = 86;
                    break;
                case 4:
                    selectedTrainType = 3;
                    top = 43;
                    left = 0;
                    break;
                case 5:
                    selectedTrainType = 4;
                    top = 43;
                    left = 43;
                    break;
                case 6:
                    selectedTrainType = 5;
                    top = 43;
                    left = 86;
                    break;
                case 99:
                    top = 86;
                    left = 0;
                    break;
                }
                // The released tile is redrawn unpressed before the screen changes, while
                // showingDisplay still allows drawing.
                Bitmap bmpIcon = mSelectTrainTypeDisplay.createBitmapTile(
                        false,
                        pressedView);
                refreshDisplayPartial(bmpIcon, left, top, DISPLAY_SELECT_TRAINTYPE);

                // The service is told first and the local copy updated only after, so a
                // RemoteException leaves the local type as it was.
                if (trainType != selectedTrainType) {
                    measureServiceBind.setTrainType(selectedTrainType);
                    mTrainingData.setTrainingType(selectedTrainType);
                    mControlDisplay.setData(mTrainingData);
                    refreshDisplayPartial(mControlDisplay.createBitmapViewPanel(false), 0, 86, DISPLAY_SELECT_TRAINTYPE);
                }
                // Drawn under DISPLAY_SELECT_TRAINTYPE before the field changes, so the guard lets
                // the control screen replace the selection screen.
                Bitmap bmpDisp = mControlDisplay.createBitmapFullScreen(
                        mTrainingData);
                refreshDisplay(bmpDisp, DISPLAY_SELECT_TRAINTYPE);
                showingDisplay = DISPLAY_CONTROL;
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
        }
    }
    /**
     * Tile 5 pauses and tile 6 finishes through the service, refreshing status from the service;
     * tile 7 only returns to the control screen.
     */
    private void releaseSelectControl(int pressedView) {
        if (pressedView != 0) {
            try { 
                int top = 0;
                int left = 0;
                // tiles: 5 pause, 6 finish, 7 back
                switch (pressedView) {
                case 5:
                    measureServiceBind.pauseMeasure();
                    mTrainingData.setStatus(measureServiceBind.getStatus());
                    top = 0;
                    left = 0;
                    break;
                case 6:
                    measureServiceBind.stopMeasure();
                    mTrainingData.setStatus(measureServiceBind.getStatus());
                    top = 0;
                    left = 86;
                    break;
                case 7:
                    top = 86;
                    left = 0;
                    break;
                }
                // Both the tile and the control screen are drawn before showingDisplay switches,
                // for the same guard reason as in releaseSelectTrainType.
                Bitmap bmpIcon = mSelectControlDisplay.createBitmapTile(
                        false,
                        pressedView);
                refreshDisplayPartial(bmpIcon, left, top, DISPLAY_SELECT_CONTROL);
                
                Bitmap bmpDisp = mControlDisplay.createBitmapFullScreen(
                        mTrainingData);
                refreshDisplay(bmpDisp, DISPLAY_SELECT_CONTROL);
                showingDisplay = DISPLAY_CONTROL;
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
        }
    }

    /**
     * Press feedback for the control screen: a short vibration and the pressed bitmap in the
     * view's cell; nothing is sent to the service here.
     */
    private void pressControl(
            int pressedView) {
        int top = 0;
        int left = 0;
        Bitmap bmpIcon;
        switch (pressedView) {
        case 2:
            startVib(VibrateType.VIB_OPE_NORMAL);
            bmpIcon = mControlDisplay.createBitmapControl(true);
            top = 0;
            left = 86;
            refreshDisplayPartial(bmpIcon, left, top, DISPLAY_CONTROL);
            break;
        case 1:
            if (mTrainingData.getStatus() != 2) {
                startVib(VibrateType.VIB_OPE_NORMAL);
                bmpIcon = mControlDisplay.createBitmapTrainingType(true);
                top = 0;
                left = 0;
                refreshDisplayPartial(bmpIcon, left, top, DISPLAY_CONTROL);
            }
            break;
        case 4:
            startVib(VibrateType.VIB_OPE_NORMAL);
            refreshDisplayPartial(mControlDisplay.createBitmapViewPanel(true), 0, 86, DISPLAY_CONTROL);
            break;
        }
    }
	
    /**
     * Id 0 means no tile was hit; tiles 1 to 6 vibrate normally, and 99 (back) uses the two-pulse
     * cancel pattern.
     */
    private void pressSelectTrainType(
    		int pressedView) {
    	if (pressedView != 0) {

    		// The tile bitmap is built before the switch so every listed id shares one draw call;
    		// an unlisted id is drawn at (0,0) without vibration.
    		Bitmap bmp = mSelectTrainTypeDisplay.createBitmapTile(
    				true,
    				pressedView);
    		int top = 0;
    		int left = 0;

    		switch (pressedView) {
    		case 1:
            	left = 0;
            	top = 0;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 2:
            	left = 43;
            	top = 0;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 3:
            	left = 86;
            	top = 0;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 4:
            	left = 0;
            	top = 43;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 5:
            	left = 43;
            	top = 43;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 6:
            	left = 86;
            	top = 43;
    			startVib(VibrateType.VIB_OPE_NORMAL);
    			break;
    		case 99:
            	left = 0;
            	top = 86;
    			startVib(VibrateType.VIB_OPE_CANCEL);
    			break;
    		}
            refreshDisplayPartial(bmp, left, top, DISPLAY_SELECT_TRAINTYPE);
    	}
	}
	
    /**
     * Press feedback for the pause/finish screen, with a longer vibration for finish and the
     * cancel pattern for back.
     */
    private void pressSelectControl(
            int pressedView) {
        if (pressedView != 0) {

            Bitmap bmp = mSelectControlDisplay.createBitmapTile(
                    true,
                    pressedView);
            int top = 0;
            int left = 0;

            switch (pressedView) {
            case 5:
                left = 0;
                top = 0;
                startVib(VibrateType.VIB_OPE_NORMAL);
                break;
            case 6:
                left = 86;
                top = 0;
                startVib(VibrateType.VIB_OPE_FINISH);
                break;
            case 7:
                left = 0;
                top = 86;
                startVib(VibrateType.VIB_OPE_CANCEL);
                break;
            }
            refreshDisplayPartial(bmp, left, top, DISPLAY_SELECT_CONTROL);
        }
    }

	/**
	 * Every full-screen draw goes through this guard, so a screen that is no longer current is
	 * never painted.
	 */
	private void refreshDisplay(Bitmap bmp, int showedDisplay) {
	    if (showingDisplay == showedDisplay) {
            showBitmap(bmp);
	    }
	}

    /**
     * Same guard for drawing a bitmap at a left/top pixel offset inside the current screen.
     */
    private void refreshDisplayPartial(
            Bitmap bmp,
            int left,
            int top,
            int showedDisplay) {
        if (showingDisplay == showedDisplay) {
            showBitmap(bmp, left, top);
        }
    }

    public TrainingData getTrainingData() {
        return mTrainingData;
    }
    public void setTrainingData(TrainingData trainingData) {
        mTrainingData = trainingData;
    }
    
    /**
     * Use is reported when the location service setting is AllProvider or GpsProvider, no-use for
     * any other value; the initial SETTINGS_VIEW is always overwritten.
     */
    public GpsStatusView.Settings getGpsSettings() {
        GpsStatusView.Settings info = GpsStatusView.Settings.SETTINGS_VIEW;
        if (mSettings.getLocationServiceType()
                == GeneralSettings.LocationServiceType.AllProvider
                || mSettings.getLocationServiceType()
                        == GeneralSettings.LocationServiceType.GpsProvider) {
            info = GpsStatusView.Settings.SETTINGS_USE;
        } else {
            info = GpsStatusView.Settings.SETTINGS_NO_USE;
        }
        return info;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // A location service change resets the GPS cell to its initial status, drawn only while
        // the control screen is current.
        if (key.equalsIgnoreCase("pref_key_location_service")) {
            refreshDisplayPartial(
                    mControlDisplay.createBitmapGpsStatus(
                            getGpsSettings(),
                            GpsStatusView.Status.GPS_STATUS_INIT),
                    43, 0, DISPLAY_CONTROL);
        }
        if (key.equalsIgnoreCase("pref_key_unit_system")) {
            // The control renderer is rebuilt with a new converter and given the current data, so
            // later redraws show the new units; a full redraw follows only on the control screen.
            mControlDisplay = new LivewareControlDisplaySmartwatch(mContext, mSettings, new UnitConverter(mContext, mSettings.getUnitSystem()), mWidth, mHeight);
            if (mTrainingData != null) {
                mControlDisplay.setData(mTrainingData);
            }
            if (showingDisplay == DISPLAY_CONTROL) {
                Bitmap bmpDisp = mControlDisplay.createBitmapFullScreen(
                        mTrainingData);
                refreshDisplay(bmpDisp, DISPLAY_CONTROL);
            }
        }
    }
    
    /**
     * Vibration patterns used as feedback; startVib maps each to startVibrator arguments.
     */
    private enum VibrateType {
        VIB_OPE_NORMAL,
        VIB_OPE_FINISH,
        VIB_OPE_CANCEL,
        VIB_NTF_TARGET,
        VIB_OPE_RESUME,
    }

    /**
     * Normal and resume share one short pulse, finish uses a longer first argument, and the target
     * notification repeats five times.
     */
    private void startVib(VibrateType bivType) {
        switch (bivType) {
        case VIB_OPE_NORMAL:
            startVibrator(100, 50, 1);
            break;
        case VIB_OPE_RESUME:
            startVibrator(100, 50, 1);
            break;
        case VIB_OPE_FINISH:
            startVibrator(500, 50, 1);
            break;
        case VIB_OPE_CANCEL:
            startVibrator(100, 50, 1);
            // The cancel pattern is two pulses with a 150 ms sleep between them, which blocks the
            // calling thread; an interrupt just cuts the pause short.
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
            startVibrator(250, 50, 1);
            break;
        case VIB_NTF_TARGET:
            startVibrator(500, 200, 5);
            break;
        }
    }
}
