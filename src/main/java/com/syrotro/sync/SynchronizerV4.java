/*
 * Synchronizer for platform levels below 5, where no account-based sync requests are made. The
 * remote operations are empty, and the boolean ones return true without doing anything. Only the
 * delete methods act, on the local database through DietDbHelper, with GeneralSettings deciding
 * whether rows are removed outright.
 */
package com.syrotro.sync;

import android.content.Context;

import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;

public class SynchronizerV4 implements Synchronizer.IConnectSynchronizer {
    private static final String TAG = SynchronizerV4.class.getSimpleName();
    private final SynchronizerV4 self = this;
    private Context context;
    private GeneralSettings settings;
    public SynchronizerV4(Context context) throws NoAccountFoundException{
        setContext(context);
        settings = GeneralSettings.getInstance(context);
    }

    /**
     * No-op counterparts of the V5 methods that request a remote sync.
     */
    @Override public void init(){}
    @Override public void putTrainingData(int TRAIN_ID){}
    @Override public void updateTrainingData(int TRAIN_ID){}
    @Override public void updateRally(int ID, int TYPE){}

    @Override
    public void deleteTrainingData(int ID){
        DietDbHelper dbh = new DietDbHelper(context);
        // The row is always marked for deletion first. It is removed outright only when sync is
        // turned off; with sync on, the marked row remains.
        dbh.updateTrainingToDelete(ID);
        if(!settings.getUseSync())dbh.deleteTraining(ID);
    }

    @Override
    public void deleteTrainingDataAll() {
        DietDbHelper dbh = new DietDbHelper(context);
        // Same rule as deleteTrainingData, applied to every training row at once.
        dbh.updateTrainingToDeleteAll();
        if (!settings.getUseSync())
			dbh.deleteTrainingAll();
    }

    @Override
    public boolean synchronizeTrainingData(){
        return true;
    }
    @Override
    public boolean storeTrainingDataListFromRemote(int offset, int limit) {
        return true;
    }
    @Override
    public boolean storeLocationDataListFromRemote(int trainId) {
        return true;
    }
    public void synchronizeWeight(){}
    @Override
    public void updatePreference(String key, String value) {}

    @Override
    public Context getContext(){
        return context;
    }

    @Override
    public void setContext(Context context){
        this.context = context;
    }
}
