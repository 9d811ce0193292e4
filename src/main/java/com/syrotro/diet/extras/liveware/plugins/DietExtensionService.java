/*
 * Runs the smartwatch extension service. It supplies registration data, builds the watch control
 * for a matching display, and turns add requests into notification events. An intent with
 * INTENT_ACTION_ADD reaches onStartCommand. There, addNotification builds a multi-line message
 * from the current target and the intent's training data. It inserts the message into the
 * notification provider under the source registered for EXTENSION_SPECIFIC_ID.
 * DietRegistrationInformation reads the same key and id constants, so the source looked up here is
 * the one registered there.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.os.Handler;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.utils.ComFunc;
import com.syrotro.utils.TargetManager;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.Calendar;

public class DietExtensionService extends ExtensionService {

	/**
	 * Passed to the base service and also written as extension_key by DietRegistrationInformation,
	 * so both sides share one constant.
	 */
	public static final String EXTENSION_KEY = "com.syrotro.diet.extras.liveware.plugins.key";
	/**
	 * Identifies the single notification source: getSourceRegistrationConfigurations registers it,
	 * and addNotification looks it up for each event's sourceId.
	 */
	public static final String EXTENSION_SPECIFIC_ID =
	        "EXTENSION_SPECIFIC_ID_SMARTTRAINING_NOTIFICATION";

    /**
     * Only this action triggers addNotification; intents with any other action are handled by the
     * base service alone.
     */
    public static final String INTENT_ACTION_ADD = "com.syrotro.diet.extras.liveware.plugins.action.add";


	/**
	 * Creates a new DietExtensionService.
	 */
	public DietExtensionService() {
		super(EXTENSION_KEY);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected RegistrationInformation getRegistrationInformation() {
		return new DietRegistrationInformation(this);
	}

	@Override
	protected boolean keepRunningWhenConnected() {
		return false;
	}

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        // Checks every display of every device of the host app. The control is built on the first
        // display whose size equals the supported control size, the same size
        // isDisplaySizeSupported accepts at registration.
        int controlSWWidth = DietControlExtensionSmartWatch.getSupportedControlWidth(this);
        int controlSWHeight = DietControlExtensionSmartWatch.getSupportedControlHeight(this);
        for (DeviceInfo device : RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                if (display.sizeEquals(controlSWWidth, controlSWHeight)) {
                    // new Handler() binds to the looper of the thread calling this method, so work
                    // the control posts runs on that thread.
                    return new DietControlExtensionSmartWatch(hostAppPackageName, this, new Handler());
                }
            }
        }
        // Reached when no display matched, including a host with no devices; the caller gets an
        // exception, never a null control.
        throw new IllegalArgumentException("No control for: " + hostAppPackageName);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class handles the intent first, and its return value is passed back unchanged.
        int retVal = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (INTENT_ACTION_ADD.equals(intent.getAction())) {
                addNotification(intent);
                // Runs only after the event insert has returned or failed.
                stopSelfCheck();
            }
        }
        return retVal;
    }

     /**
     * Inserts an event containing data from the extra into the Notification
     * Provider.
     */
    private void addNotification(Intent intent) {
        // MeasureService sends the Measure tab's rows 3-6 (ROW_DURATION..ROW_CALORIES), which are
        // TargetManager's types 0-3 plus 3. A missing extra gives 0, a duration target.
        int targetType = intent.getIntExtra("EXTRA_TYPE_OVER_TARGET", 3) - 3;
        String name = getString(R.string.no_i18n_app_name);
        // Message lines in order: the over-target text; the target label, a colon and the target
        // value; the duration from the intent's training data followed by a blank line; then the
        // current time formatted by SDF5.
        StringBuilder sb = new StringBuilder().append(
                new StringBuilder(String.valueOf(getString(R.string.message_over_the_target))).append("\n").toString());
        sb.append(new StringBuilder(String.valueOf(TargetManager.getTargetString(this, targetType))).append(":").toString());
        TargetManager tm = new TargetManager(this);
        // The value comes from the current TargetManager settings, not the intent; only the target
        // type is taken from the sender.
        long target = tm.getTargetValue();
        String strTarget;
        // 2: distance target, 0: duration target
        if (targetType == 2) {
            // Distance targets are converted to the user's unit system before DF1 formatting.
            // Durations go through ComFunc.format, and any other type prints the raw long.
            UnitConverter uc = new UnitConverter(this, GeneralSettings.getInstance(this).getUnitSystem());
            strTarget = CommonDefine.DF1.format(uc.getViewDistance(target));
        } else if (targetType == 0)
            strTarget = ComFunc.format(target);
        else {
            strTarget = String.valueOf(target);
        }
        sb.append(new StringBuilder(String.valueOf(strTarget)).append("\n").toString());
        TrainingData td = (TrainingData)intent.getParcelableExtra("EXTRA_TRAINING_DATA");
        sb.append(new StringBuilder(String.valueOf(td.getUnitFormattedDuration(new UnitConverter(this, GeneralSettings.getInstance(this).getUnitSystem())))).append("\n\n").toString());
        Calendar cal = Calendar.getInstance();
        sb.append(new StringBuilder(String.valueOf(CommonDefine.SDF5.format(cal.getTime()))).append("\n").toString());

        String message = sb.toString();
        long now = System.currentTimeMillis();
        long sourceId = NotificationUtil.getSourceId(this,
                EXTENSION_SPECIFIC_ID);
        // -1 means no source is registered for EXTENSION_SPECIFIC_ID, so nothing is inserted and
        // only an error is logged.
        if (sourceId == -1) {
            Log.e("SmartTraining", "Failed to insert data");
        } else {
            String profileImage = ExtensionUtils.getUriString(this, R.drawable.exit);
            
            ContentValues eventValues = new ContentValues();
            // Each event starts unread, with personal stored as 1 and the exit drawable's URI as
            // its profile image.
            eventValues.put("readStatus", false);
            eventValues.put("display_name", name);
            eventValues.put("message", message);
            eventValues.put("personal", 1);
            eventValues.put("profile_image_uri", profileImage);
            eventValues.put("publishedTime", now);
            eventValues.put("sourceId", sourceId);

            // Argument, security and SQL failures from the provider are logged and swallowed, so
            // they don't escape onStartCommand.
            try {
                getContentResolver().insert(Notification.Event.URI, eventValues);
            } catch (IllegalArgumentException e) {
                Log.e("SmartTraining", "Failed to insert event", e);
            } catch (SecurityException e) {
                Log.e("SmartTraining", "Failed to insert event, is Live Ware Manager installed?", e);
            } catch (SQLException e) {
                Log.e("SmartTraining", "Failed to insert event", e);
            }
        }
    }

}
