/*
 * Turns local training, rally, location and preference changes into on-demand sync requests that
 * SyncAdapter later runs. The constructor resolves the Google account that matches the stored
 * email. Each request method builds a Bundle holding a SyncAdapter work type and its arguments,
 * marks the provider syncable for that account and calls requestSync. The two loader methods read
 * the local database first and fall back to a sync request only when it has nothing.
 */
package com.syrotro.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;

@TargetApi(5)
public class SynchronizerV5 implements Synchronizer.IConnectSynchronizer {
    private static final String TAG = SynchronizerV5.class.getSimpleName();
    private final SynchronizerV5 self = this;
    private Context context;
    private GeneralSettings settings;
    /**
     * Set only in the constructor; stays null when no Google account matches, which the
     * constructor allows only while sync is off.
     */
    private Account mAccount;
    @TargetApi(5)
    public SynchronizerV5(Context context) throws NoAccountFoundException{
        setContext(context);
        settings = GeneralSettings.getInstance(context);
        AccountManager manager = AccountManager.get(context);
        // Takes the first Google account whose name equals the stored email; with no match,
        // mAccount stays null.
        for (Account account : manager.getAccountsByType("com.google"))
            if (account.name.equals(settings.getGoogleEmail())) {
                mAccount = account;
                break;
            }
        // Construction fails only when sync is enabled. With sync off, every method except init
        // returns before it uses the account.
        if (settings.getUseSync() && mAccount == null) {
            throw new NoAccountFoundException(
               settings.getGoogleEmail()
            );
        }
    }

    @Override
    public void init(){
        // Requests the full first-time sync, which SyncAdapter runs as initialize followed by the
        // training, rally and preference pulls. Unlike the other methods, it does not check
        // whether sync is on.
        Bundle bundle = new Bundle();
        bundle.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_INITIALIZE_SYNC
        );
        // A manual request makes the sync framework run it even when automatic sync is off, and it
        // ignores backoff.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // The framework runs syncs only for a positive syncable state, so this is set before every
        // request.
        ContentResolver.setIsSyncable(
            mAccount,
            "com.syrotro.smarttraining.trainingprovider",
            1
        );
        ContentResolver.requestSync(
            mAccount,
            "com.syrotro.smarttraining.trainingprovider",
            bundle
        );
    }
    @Override
    public void putTrainingData(int ID){
        if (!settings.getUseSync())
			return;
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_STORE_REMOTE_TRAININGDATA
        );
        extras.putInt(SyncAdapter.KEY_TRAIN_ID, ID);
		// Code 4 comes back unchanged on SyncAdapter's finishing broadcast, so the listener can
		// tell which request finished.
		extras.putInt(SyncAdapter.KEY_MSG_AFTER_SYNC, 4);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }
    @Override
    public void updateTrainingData(int ID){
        if (!settings.getUseSync())
			return;
        final Bundle extras = new Bundle();
        // No message code is set, so the finishing broadcast for this run carries -1.
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_UPDATE_REMOTE_TRAINING_DATA_PARTIAL
        );
        extras.putInt(SyncAdapter.KEY_TRAIN_ID, ID);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }
    @Override
    public void updateRally(int ID, int TYPE){
        if (!settings.getUseSync())
			return;
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_UPDATE_RALLY
        );
        extras.putInt(SyncAdapter.KEY_RALLY_ID, ID);
        extras.putInt(SyncAdapter.KEY_TRAIN_TYPE, TYPE);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }
    @Override
    public void deleteTrainingData(int ID){
        DietDbHelper dbh = new DietDbHelper(context);
        // Marks the row first. With sync off, it deletes the row locally; otherwise it leaves the
        // row marked and asks the adapter to delete the remote copy by id.
        dbh.updateTrainingToDelete(ID);
        if (!settings.getUseSync()) {
            dbh.deleteTraining(ID);
            return;
        }
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_DELETE_REMOTE_TRAINING_DATA
        );
        extras.putInt(SyncAdapter.KEY_TRAIN_ID, ID);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }

    @Override
    public void deleteTrainingDataAll() {
        DietDbHelper dbh = new DietDbHelper(context);
        dbh.updateTrainingToDeleteAll();
        if (!settings.getUseSync()) {
			dbh.deleteTrainingAll();
            return;
        }
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_DELETE_REMOTE_TRAINING_DATA_ALL
        );
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }
    
    @TargetApi(5)
    @Override
    public boolean synchronizeTrainingData(){
        // Returns false with no request when sync is off. Otherwise it queues two separate
        // requests and returns true once both are queued, before either has run.
        if(!settings.getUseSync()) return false;
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_SYNC_TRAINING_DATA
        );
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
        // Reloads the first page of training data (offset 0, at most 100 rows), tagged with code 1
        // to set it apart from later page loads, which are tagged 2.
        final Bundle extras2 = new Bundle();
        extras2.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_STORE_LOCAL_TRAINING_DATA
        );
        extras2.putInt(SyncAdapter.KEY_OFFSET, 0);
        extras2.putInt(SyncAdapter.KEY_LIMIT, 100);
        extras2.putInt(SyncAdapter.KEY_MSG_AFTER_SYNC, 1);
		extras2.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras2
		);
        return true;
    }
    @Override
    public boolean storeTrainingDataListFromRemote(int offset, int limit) {
        // Prepared up front and sent only when it has a list to send; code 2 goes under the same
        // key that SyncAdapter uses.
        Intent i = SyncProgressReceiver.getProgressIntent(
            2,
            "T_TRAIN INS",
            100, 100
        );
        i.setAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        i.putExtra("key_msg_after_sync", 2);
        DietDbHelper dbh = new DietDbHelper(context);
        final ArrayList<TrainingData> list = dbh.getTrainingDataList(offset, limit);
        Log.d("SmartTraining", "list.size() " + list.size());
        // Local rows win: a non-empty page, for example 30 rows for offset 100 and limit 100, is
        // broadcast at once and no sync is requested.
        if (list.size() != 0) {
            i.putParcelableArrayListExtra("key_training_data_list", list);
            i.putExtra("key_finish_loading", false);
            context.sendBroadcast(i);
		} else {
            Log.d("SmartTraining", "settings.getUseSync() " + settings.getUseSync());
			// With sync off, an empty page is still broadcast with key_finish_loading false, and
			// the method returns false.
			if(!settings.getUseSync()){
				i.putParcelableArrayListExtra("key_training_data_list", list);
				i.putExtra("key_finish_loading", false);
				context.sendBroadcast(i);
				return false;
			}
            // With sync on, an empty local page becomes a request for the same offset and limit.
            // SyncAdapter's finishing broadcast then carries the list, with key_finish_loading
            // true if nothing came back.
            final Bundle extras2 = new Bundle();
            extras2.putInt(
                SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_STORE_LOCAL_TRAINING_DATA
            );
            extras2.putInt(SyncAdapter.KEY_OFFSET, offset);
            extras2.putInt(SyncAdapter.KEY_LIMIT, limit);
        	extras2.putInt(SyncAdapter.KEY_MSG_AFTER_SYNC, 2);
			extras2.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(
				mAccount,
				"com.syrotro.smarttraining.trainingprovider",
                1
			);
			ContentResolver.requestSync(
				mAccount,
				"com.syrotro.smarttraining.trainingprovider",
				extras2
			);
		}
        return true;
    }
    @Override
    public boolean storeLocationDataListFromRemote(int trainId) {
        Intent i = SyncProgressReceiver.getProgressIntent(
            2,
            "T_LOCATION",
            100, 100
        );
        i.setAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        i.putExtra("key_msg_after_sync", 3);
        DietDbHelper dbh = new DietDbHelper(context);
        ArrayList<LocationData> list = dbh.getLocationData(trainId);
        Log.d("SmartTraining", "list.size() " + list.size());
        // Same local-first rule as the training list, keyed by train id and tagged with code 3.
        if (list.size() != 0) {
            i.putParcelableArrayListExtra(
                "KEY_LOCATION_DATA_LIST",
                list
            );
            i.putExtra("key_finish_loading", false);
            context.sendBroadcast(i);
		} else {
			// Unlike the training list, no broadcast is sent here when sync is off and nothing is
			// stored locally.
			if(!settings.getUseSync())return false;
			Log.d("SmartTraining", "REMOTE");
            final Bundle extras2 = new Bundle();
            extras2.putInt(
                SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_INSERT_LOCAL_LOCATION_DATA
            );
            // SyncAdapter attaches what it loads under KEY_LOCATION_DATA_LIST, the same key used
            // for the local broadcast above.
            extras2.putInt(SyncAdapter.KEY_TRAIN_ID, trainId);
        	extras2.putInt(SyncAdapter.KEY_MSG_AFTER_SYNC, 3);
			extras2.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.setIsSyncable(
				mAccount,
				"com.syrotro.smarttraining.trainingprovider",
                1
			);
			ContentResolver.requestSync(
				mAccount,
				"com.syrotro.smarttraining.trainingprovider",
				extras2
			);
		}
        return true;
    }
    @Override
    public void updatePreference(String key, String value) {
        if(!settings.getUseSync())return;
        final Bundle extras = new Bundle();
        extras.putInt(
            SyncAdapter.KEY_WORK_TYPE, SyncAdapter.WORKTYPE_UPDATE_PREFERENCE
        );
        extras.putString(SyncAdapter.KEY_PREFERENCE_KEY, key);
        extras.putString(SyncAdapter.KEY_PREFERENCE_VALUE, value);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.setIsSyncable(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
            1
		);
		ContentResolver.requestSync(
			mAccount,
			"com.syrotro.smarttraining.trainingprovider",
			extras
		);
    }

    @Override
    public Context getContext(){
        return context;
    }

    @Override
    public void setContext(Context context){
        this.context = context;
    }
}
