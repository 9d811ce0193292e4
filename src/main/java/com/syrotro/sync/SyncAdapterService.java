package com.syrotro.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands SyncAdapter to Android: the sync manager binds this service and calls the adapter through
 * the returned binder.
 */
public class SyncAdapterService extends Service {
    private static final String TAG = SyncAdapterService.class.getSimpleName();
    private final SyncAdapterService self = this;

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
