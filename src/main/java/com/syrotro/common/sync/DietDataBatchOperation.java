package com.syrotro.common.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.syrotro.common.utils.Log;

import java.util.ArrayList;

public class DietDataBatchOperation {
    // Collects the data changes made during synchronization and applies them as one batch
   final private DietDataBatchOperation self = this;

   private static final String TAG = DietDataBatchOperation.class.getSimpleName();
   private final ContentResolver mResolver;	// Reference to the ContentResolver of the application in which this class is running

    ArrayList<ContentProviderOperation> mOperations;

    public DietDataBatchOperation(Context context,
            ContentResolver resolver) {
        mResolver = resolver;
        mOperations = new ArrayList<ContentProviderOperation>();
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    // Batch execution of operations
    public void execute(String authority) {
        // An empty batch returns early without calling applyBatch.
        if (mOperations.size() == 0) {
            return;
        }
        // Exceptions from applyBatch are logged and rethrown, so the caller sees a failed batch
        // and the pending operations are kept.
        try {
            mResolver.applyBatch(authority, mOperations);
        } catch (OperationApplicationException e1) {
            Log.e(TAG, "execute() failed", e1);
            throw new RuntimeException("execute() failed", e1);
        } catch (RemoteException e2) {
            Log.e(TAG, "execute() failed", e2);
            throw new RuntimeException("execute() failed", e2);
        }

        // Runs only after success, so the same operations are never applied twice
        // by a later execute().
        mOperations.clear();
    }
}
