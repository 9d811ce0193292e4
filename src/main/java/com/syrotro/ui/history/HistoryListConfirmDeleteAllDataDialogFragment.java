/*
 * Confirms deletion of all training records. onAttach keeps the host activity as the listener, and
 * onCreateDialog builds an alert whose OK button calls Synchronizer's deleteTrainingDataAll and
 * then tells the host through onDeleteAllTrainingData. The OK handler relies on the listener
 * stored in onAttach, so attaching must come before any tap.
 */
package com.syrotro.ui.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.utils.Log;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietDialogFragment;

/**
 * Asks before deleting every record. OK deletes them all and tells the host to clear the list.
 */
public class HistoryListConfirmDeleteAllDataDialogFragment extends DietDialogFragment {
	private static final String TAG = HistoryListConfirmDeleteAllDataDialogFragment.class.getSimpleName();
	private final HistoryListConfirmDeleteAllDataDialogFragment self = this;

	private OnUpdateTrainingDataListener mUpdateTrainingDataListener = null;

	public static HistoryListConfirmDeleteAllDataDialogFragment newInstance(Bundle argument){
		HistoryListConfirmDeleteAllDataDialogFragment fragment = new HistoryListConfirmDeleteAllDataDialogFragment();
		fragment.setArguments(argument);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.menu_item_delete_all);
		// The AlertDialog from onCreateDialog is the whole content.
		return null;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		// The host must implement OnUpdateTrainingDataListener to clear its list.
		if(!(activity instanceof OnUpdateTrainingDataListener)){
			// Failing at attach time exposes a host without the listener at once, instead of a
			// null listener later when OK is tapped.
			throw new ClassCastException("activity does not support OnUpdateTrainingDataListener");
		}

		mUpdateTrainingDataListener = (OnUpdateTrainingDataListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.message_confirm_delete_all);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Deletion runs before the host is told. If it throws NoAccountFoundException,
					// onDeleteAllTrainingData is skipped, so the host keeps its list and the error
					// is only logged.
					Synchronizer.getInstance(getActivity()).deleteTrainingDataAll();
					mUpdateTrainingDataListener.onDeleteAllTrainingData();
				} catch (NoAccountFoundException e) {
					Log.e("SmartTraining", "", e);
				}
			}});
		// A null listener means cancel only dismisses the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		// The alert built here is what the fragment shows, which is why onCreateView adds no view
		// of its own.
		return builder.create();
	}

}
