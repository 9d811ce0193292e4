/*
 * Runs background sync work for the training provider. The sync framework calls onPerformSync with
 * a Bundle built by SynchronizerV5, and its KEY_WORK_TYPE picks one ContentManager operation, with
 * the other extras as its arguments. A start broadcast goes out before the work. A finishing
 * broadcast, filled in during the work, goes out afterwards whether it succeeds or fails. The
 * caught exception types are not rethrown; they are counted in SyncResult stats and logged.
 */
package com.syrotro.sync;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ParseException;
import android.os.Bundle;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;

import java.io.IOException;
import java.util.ArrayList;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = SyncAdapter.class.getSimpleName();
    private final Context mContext;
    private final SyncAdapter self = this;
    /**
     * Work type codes that SynchronizerV5 writes into KEY_WORK_TYPE. WORKTYPE_SET_RUNFLAG has no
     * case in the switch, so it falls to default and does nothing.
     */
    public static final int WORKTYPE_STORE_REMOTE_TRAININGDATA = 0;
	public static final int WORKTYPE_SYNC_TRAINING_DATA = 1;
	public static final int WORKTYPE_UPDATE_REMOTE_TRAINING_DATA_PARTIAL = 2;
    public static final int WORKTYPE_DELETE_REMOTE_TRAINING_DATA = 3;
    public static final int WORKTYPE_STORE_LOCAL_TRAINING_DATA = 4;
    public static final int WORKTYPE_INSERT_LOCAL_LOCATION_DATA = 6;
    public static final int WORKTYPE_UPDATE_RALLY = 8;
    public static final int WORKTYPE_UPDATE_PREFERENCE = 9;
    public static final int WORKTYPE_INITIALIZE_SYNC = 10;
    public static final int WORKTYPE_DELETE_REMOTE_TRAINING_DATA_ALL = 11;
    public static final int WORKTYPE_SET_RUNFLAG = -2;
    public static final int WORKTYPE_UNKNOWN = -1;
    /**
     * Bundle keys shared by the requesting side and onPerformSync; a missing key yields the
     * default given where it is read below.
     */
    public static final String KEY_WORK_TYPE = "key_work_type";
    public static final String KEY_TRAIN_ID =  "key_train_id";
    public static final String KEY_OFFSET = "key_offset";
    public static final String KEY_LIMIT = "key_limit";
    public static final String KEY_RALLY_ID = "key_rally_id";
    public static final String KEY_TRAIN_TYPE = "key_train_type";
    public static final String KEY_RECEIVER_EXTRA = "key_receiver_extra";
    public static final String KEY_ID = "key_id";
    public static final String KEY_PREFERENCE_KEY = "key_preference_key";
    public static final String KEY_PREFERENCE_VALUE = "key_preference_value";
	public static final String KEY_MSG_AFTER_SYNC = "key_msg_after_sync";
    public static final int UPDATE_PROGRESS = 2;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    @SuppressLint("NewApi")
    public SyncAdapter(Context context, boolean autoInitialize) {
    	super(context, autoInitialize);
        mContext = context;
    }
    @SuppressLint("NewApi")
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// Declared outside the try so the finally block can echo it back even when reading the
		// extras fails; in that case it stays -1.
		int msgAfterSync = -1;
		// Created before the try so every exit path, including the early returns in the catch
		// blocks, has an intent to send in finally.
		Intent intentFin = SyncProgressReceiver.getProgressIntent(
			3,
			"NONE",
			0, 0
		);
		try {
			// Int extras other than train type fall back to -1 when absent, so an empty Bundle
			// runs no work and only sends the two broadcasts.
			int workType = extras.getInt(KEY_WORK_TYPE, WORKTYPE_UNKNOWN);
            int trainId = extras.getInt(KEY_TRAIN_ID, WORKTYPE_UNKNOWN);
            int offset = extras.getInt(KEY_OFFSET, WORKTYPE_UNKNOWN);
            int limit = extras.getInt(KEY_LIMIT, WORKTYPE_UNKNOWN);
            int rallyId = extras.getInt(KEY_RALLY_ID, WORKTYPE_UNKNOWN);
            int trainType = extras.getInt(KEY_TRAIN_TYPE, 999);
            String preferenceKey = extras.getString(KEY_PREFERENCE_KEY);
            String preferenceValue = extras.getString(KEY_PREFERENCE_VALUE);
			msgAfterSync = extras.getInt(KEY_MSG_AFTER_SYNC, WORKTYPE_UNKNOWN);
			extras.getLong(KEY_ID, 0);
	        Intent intentStr = SyncProgressReceiver.getProgressIntent(
				0,
				"NONE",
				0, 0
			);
            // Sent before any work, so listeners see the start even if the chosen operation then
            // throws.
            mContext.sendBroadcast(intentStr);
			switch(workType){
                case WORKTYPE_STORE_REMOTE_TRAININGDATA:
                    int rowidT_TRAIN = 0;
                    // The finally block records the train id and row id even if storing throws; in
                    // that case the row id stays 0.
                    try {
                        rowidT_TRAIN = ContentManager.storeRemoteTrainingData(mContext, trainId);
                    } finally {
                        intentFin.putExtra("KEY_TRAIN_ID", trainId);
                        intentFin.putExtra("KEY_ROWID", rowidT_TRAIN);
                    }
                    break;
                case WORKTYPE_SYNC_TRAINING_DATA:
                        ContentManager.syncTrainingData(mContext);
                    break;
                case WORKTYPE_UPDATE_REMOTE_TRAINING_DATA_PARTIAL:
                        ContentManager.updateRemoteTrainingDataPartial(mContext, trainId);
                    break;
                case WORKTYPE_DELETE_REMOTE_TRAINING_DATA:
                        ContentManager.deleteRemoteTrainingData(mContext, trainId);
                    break;
                case WORKTYPE_DELETE_REMOTE_TRAINING_DATA_ALL:
                    ContentManager.deleteRemoteTrainingDataAll(mContext);
                    break;
                case WORKTYPE_STORE_LOCAL_TRAINING_DATA:
                    ArrayList<TrainingData> list = new ArrayList<TrainingData>();
                    // If loading throws, the list stays empty and key_finish_loading is true.
                    // Otherwise a returned list of 0 items sets true and one of 3 items sets
                    // false.
                    try {
                        list =
                            ContentManager.storeLocalTrainingData(mContext, offset, limit);
                    } finally {
                        intentFin.putExtra("key_training_data_list", list);
                        if (list.size() == 0) {
                            intentFin.putExtra("key_finish_loading", true);
                        } else {
                            intentFin.putExtra("key_finish_loading", false);
                        }
                    }
                    break;
                case WORKTYPE_INSERT_LOCAL_LOCATION_DATA:
                    ArrayList<LocationData> listLoc = new ArrayList<LocationData>();
                    try {
                        listLoc = ContentManager.insertLocalLocationData(mContext, trainId);
                    } finally {
                        intentFin.putExtra("KEY_LOCATION_DATA_LIST", listLoc);
                    }
                    break;
                case WORKTYPE_UPDATE_RALLY:
                    ContentManager.updateRemoteRallyData(mContext, rallyId, trainType);
                    break;
                case WORKTYPE_UPDATE_PREFERENCE:
                    ContentManager.updatePreference(mContext, preferenceKey, preferenceValue);
                    break;
                case WORKTYPE_INITIALIZE_SYNC:
                    // Runs initialize, then pulls training data, rallies and preferences in that
                    // order; an exception in any step skips the steps after it.
                    ContentManager.initialize(mContext);
                    ContentManager.syncTrainingData(mContext);
                    ContentManager.syncRally(mContext);
                    ContentManager.syncPreference(mContext);
                    break;
                case WORKTYPE_UNKNOWN:
                    break;
                default:
                    break;
            }
            // Reached only when the switch completes without throwing, so key_state 2 marks
            // success. A caught exception leaves the state that getProgressIntent set.
            intentFin.putExtra("key_state", 2);
        } catch (final UnauthorizedException e) {
            // All three account-related failures count as auth exceptions for the sync framework.
            // The return still runs the finally block.
            syncResult.stats.numAuthExceptions++;
            Log.e("SmartTraining", "", e);
            return;
        } catch (AuthenticatorException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e("SmartTraining", "", e);
            return;
        } catch (OperationCanceledException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e("SmartTraining", "", e);
            return;
        } catch (IOException e) {
            // Any exception type not caught here propagates after the finally block has run.
            syncResult.stats.numIoExceptions++;
            Log.e("SmartTraining", "", e);
            return;
        } catch (ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e("SmartTraining", "", e);
            return;
        } finally {
			// Runs on every exit path, so each run sends one finishing broadcast carrying the
			// caller's message code back unchanged.
			intentFin.putExtra(KEY_MSG_AFTER_SYNC, msgAfterSync);
			mContext.sendBroadcast(intentFin);
		}
    }
}
