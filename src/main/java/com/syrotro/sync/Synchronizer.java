/*
 * Picks the synchronizer for the running platform and defines the operations both versions share.
 * getInstance parses Build.VERSION.SDK and returns SynchronizerV5 at level 5 or above, otherwise
 * SynchronizerV4; either constructor may throw NoAccountFoundException.
 */
package com.syrotro.sync;

import android.content.Context;
import android.os.Build;

import com.syrotro.common.exception.NoAccountFoundException;

public class Synchronizer {
    private final static String TAG = Synchronizer.class.getSimpleName();
    private final Synchronizer self = this;

    /**
     * Operations that callers use without knowing which implementation backs them.
     */
    public interface IConnectSynchronizer {
        public void init();
        public void putTrainingData(int id);
        public void updateTrainingData(int id);
        public void updateRally(int rallyId, int trainType);
        public void deleteTrainingData(int id);
        public void deleteTrainingDataAll();
        public boolean synchronizeTrainingData();
        public boolean storeTrainingDataListFromRemote(int offset, int limit);
        public boolean storeLocationDataListFromRemote(int trainId);
        public void updatePreference(String key, String value);
        public Context getContext();
        public void setContext(Context context);
    }
    public static IConnectSynchronizer getInstance(Context _context) throws NoAccountFoundException{
        return (Integer.parseInt(Build.VERSION.SDK) >= 5)
            ? new SynchronizerV5(_context)
            : new SynchronizerV4(_context);
    }
}
