/*
 * Carries sync progress from a sync worker to UI code as broadcast intents. getProgressIntent
 * builds an intent with the SYNC_PROGRESS action and four extras: state, target, total and
 * progress. A registered receiver reads those extras back, logs them and passes the whole intent
 * to its listener. The listener is given at construction and may be null, in which case broadcasts
 * are only logged. Sender and receiver must use the same action string, which appears literally
 * both here and in ProgressDialogFragment's intent filter.
 */
package com.syrotro.common.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrotro.common.utils.Log;

public class SyncProgressReceiver extends BroadcastReceiver {
    final private SyncProgressReceiver self = this;
    
    public static final String KEY_STATE = "key_state";
    public static final String KEY_TARGET_DATA = "key_target_data";
    public static final String KEY_TOTAL = "key_total";
    public static final String KEY_PROGRESS = "key_progress";
    public static final String KEY_WORKTYPE = "key_worktype";

    public static final String KEY_TRAINING_DATA_LIST = "key_training_data_list";
    public static final String KEY_FINISH_LOADING = "key_finish_loading";

    public static final String KEY_LOCATION_DATA_LIST = "KEY_LOCATION_DATA_LIST";
    
    public static final String KEY_UNCONNECTED_LIST_SIZE = "KEY_UNCONNECTED_LIST_SIZE";
    public static final String KEY_UNCONNECTED_PROGRESS = "KEY_UNCONNECTED_PROGRESS";
    
    public static final String TARGET_DATA_NONE = "NONE";
    public static final String TARGET_INITIALIZE = "INITIALIZE";
    public static final String TARGET_DATA_WEIGHT = "T_WEIGHT";
    public static final String TARGET_DATA_PREFERENCE = "T_PREFERENCE";
    public static final String TARGET_DATA_RALLY = "T_RALLY";
    public static final String TARGET_DATA_TRAIN_INS = "T_TRAIN INS";
    public static final String TARGET_DATA_TRAIN_UPD = "T_TRAIN UPD";
    public static final String TARGET_DATA_LOCATION = "T_LOCATION";
    
    /**
     * These state codes travel under KEY_STATE; START doubles as the default when the extra is
     * missing.
     */
    public static final int SYNC_STATE_START = 0;
    public static final int SYNC_STATE_PROGRESS = 1;
    public static final int SYNC_STATE_FINISH = 2;
    public static final int SYNC_STATE_FINISH_W_ERROR = 3;
    
    public static final int MESSAGE_REFRESH_DATALIST = 1;
    
    public interface OnProgressListener {
        void onProgressReceived(Intent intent);
    }
    private OnProgressListener listener;
    
    public SyncProgressReceiver(OnProgressListener _listener) {
        this.listener = _listener;
    }
    
    private static final String TAG = SyncProgressReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The defaults used here match ProgressDialogFragment.onProgressReceived, so an intent
	    // without extras reads as state START, a null target and 0 of 0.
	    int state = intent.getIntExtra(KEY_STATE, SYNC_STATE_START);
	    String target = intent.getStringExtra(KEY_TARGET_DATA);
	    int total = intent.getIntExtra(KEY_TOTAL, 0);
	    int progress = intent.getIntExtra(KEY_PROGRESS, 0);
	    
	    Log.d("DietCommon", "state " + state);
	    Log.d("DietCommon", "target " + target);
	    Log.d("DietCommon", "total " + total);
	    Log.d("DietCommon", "progress " + progress);
	    
	    // The listener gets the original intent rather than the parsed values, so it can read any
	    // extra, including the other KEY_ constants.
	    if (listener != null) {
    	    listener.onProgressReceived(intent);
	    }
	    
	}
	
    /**
     * No component is set, so the broadcast reaches only receivers registered for this action; for
     * example, (SYNC_STATE_PROGRESS, TARGET_DATA_WEIGHT, 10, 3) carries state 1, target
     * "T_WEIGHT", total 10 and progress 3.
     */
    public static Intent getProgressIntent(int state, String target, int total, int progress) {
        Intent intent = new Intent();
        intent.setAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        intent.putExtra(KEY_STATE, state);
        intent.putExtra(KEY_TARGET_DATA, target);
        intent.putExtra(KEY_TOTAL, total);
        intent.putExtra(KEY_PROGRESS, progress);
        return intent;
    }
}
