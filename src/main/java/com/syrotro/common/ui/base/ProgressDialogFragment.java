/*
 * Shows a spinner dialog that does not close on outside touch, and updates it from sync progress
 * broadcasts. newInstance attaches a target fragment and arguments, and onAttach checks that
 * target and stores it as InitializeFragmentCallback. onCreateView registers a
 * SyncProgressReceiver with this fragment as listener, and onDestroyView unregisters it. Each
 * broadcast reaches onProgressReceived: PROGRESS rewrites the message, FINISH dismisses and
 * reports success, and FINISH_W_ERROR dismisses and builds an error dialog whose positive button
 * reports failure. The arguments must carry KEY_MESSAGE for the initial text.
 */
package com.syrotro.common.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.dietcommon.R;

public class ProgressDialogFragment
        extends CommonDialogFragment
        implements ProgressFragmentCallback, SyncProgressReceiver.OnProgressListener {
    private static final String TAG = ProgressDialogFragment.class.getSimpleName();
    final private ProgressDialogFragment self = this;

    private ProgressDialog mPd;
    private SyncProgressReceiver mProgressReceiver;
    private InitializeFragmentCallback mFragmentCallback;

    /**
     * The target receives finishProgress and keeps requestCode with it. A null target passes
     * onAttach but leaves mFragmentCallback null, so the finish states need a real target.
     */
    public static ProgressDialogFragment newInstance(Fragment targetFragment, int requestCode, Bundle args) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.setTargetFragment(targetFragment, requestCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify that the target Fragment implements callback
        if (this.getTargetFragment() != null
                && !(this.getTargetFragment() instanceof InitializeFragmentCallback)) {
            throw new ClassCastException("Fragment does not support InitializeFragmentCallback");
        }
        
        this.mFragmentCallback = (InitializeFragmentCallback)this.getTargetFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// Returning null gives the fragment no view of its own, so what shows is the dialog
    		// from onCreateDialog; this method is used only to start listening.
    		super.onCreateView(inflater, container, savedInstanceState);
        // Broadcast receiver
        this.mProgressReceiver = new SyncProgressReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        // Registration follows the view lifecycle and is paired with the unregister in
        // onDestroyView, so progress is handled only while the view exists.
        this.getSherlockActivity().registerReceiver(this.mProgressReceiver, filter);
        
        return null;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This runs only after onCreateView has registered; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		this.getSherlockActivity().unregisterReceiver(this.mProgressReceiver);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null; a missing KEY_MESSAGE just shows no initial text.
        String message = this.getArguments().getString(KEY_MESSAGE);

        // Initialize progress dialog
        this.mPd = new ProgressDialog(this.getSherlockActivity());
        this.mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mPd.setCanceledOnTouchOutside(false);
        
        this.mPd.setMessage(message);

        return this.mPd;
    }

    @Override
    public void onCallSetMessage(String message) {
        this.mPd.setMessage(message);
    }

    // This is a callback from SyncProgressReceiver.OnProgressListener
    // To show progress
    @Override
    public void onProgressReceived(Intent intent) {
        // A missing state reads as START, which matches no branch below, so such a broadcast
        // changes nothing.
        int state = intent.getIntExtra(SyncProgressReceiver.KEY_STATE, SyncProgressReceiver.SYNC_STATE_START);
        String target = intent.getStringExtra(SyncProgressReceiver.KEY_TARGET_DATA);
        int total = intent.getIntExtra(SyncProgressReceiver.KEY_TOTAL, 0);
        int progress = intent.getIntExtra(SyncProgressReceiver.KEY_PROGRESS, 0);
        
        if (state == SyncProgressReceiver.SYNC_STATE_PROGRESS){
            // The format gets three strings in order: target, progress, total. For example,
            // "T_WEIGHT", "3" and "10" for step 3 of 10.
            String message = String.format(this.getString(R.string.message_connect_init_progress),
                    target, String.valueOf(progress), String.valueOf(total));
            this.mPd.setMessage(message);
        } else if (state == SyncProgressReceiver.SYNC_STATE_FINISH) {
            // Finish
            this.mPd.dismiss();
            // mContext comes from CommonDialogFragment.onCreate and is the hosting activity.
            Toast.makeText(this.mContext, R.string.message_connect_finish_description, Toast.LENGTH_SHORT).show();
            this.mFragmentCallback.finishProgress(true);
        } else if (state == SyncProgressReceiver.SYNC_STATE_FINISH_W_ERROR){
            // Finished with error
            this.mPd.dismiss();
            // Only the positive button calls finishProgress(false); the negative button leaves the
            // target without a callback.
            MessageDialog errordialog = new MessageDialog(this.mContext, 2,
                    0, R.string.message_connect_on_title,
                    R.string.message_connect_error_description) {
                @Override
                public void onPositiveButton() {
                    ProgressDialogFragment.this.mFragmentCallback.finishProgress(false);
                }

                @Override
                public void onNegativeButton() {
                    
                }
            };            
       }
    }
}
