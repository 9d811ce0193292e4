/*
 * Asks the user to confirm deleting one training record, then deletes it. The record and its list
 * position come in the arguments bundle under "TRAINING_DATA" and "key_position". On OK, the
 * record is deleted by its id through Synchronizer. The host activity, which must implement
 * OnUpdateTrainingDataListener, is then given the position so it can update its list. Cancel
 * closes the dialog and does nothing else.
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
import com.syrotro.data.TrainingData;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietDialogFragment;

public class HistoryListConfirmDeleteTrainingDataDialogFragment extends DietDialogFragment {
	private static final String TAG = HistoryListConfirmDeleteTrainingDataDialogFragment.class.getSimpleName();
	private final HistoryListConfirmDeleteTrainingDataDialogFragment self = this;

	private TrainingData mTrainingData = null;
	private OnUpdateTrainingDataListener mUpdateTrainingDataListener = null;

	private int mPosition;

	/**
	 * The caller's bundle must hold the parcelable record and its position under the keys read in
	 * onCreateDialog.
	 */
	public static HistoryListConfirmDeleteTrainingDataDialogFragment newInstance(Bundle argument){
		HistoryListConfirmDeleteTrainingDataDialogFragment fragment = new HistoryListConfirmDeleteTrainingDataDialogFragment();
		fragment.setArguments(argument);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.menu_item_delete);
		// Returning no view leaves the AlertDialog from onCreateDialog to supply the content; only
		// the title is set here.
		return null;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		// Failing at attach time surfaces a host without the listener before the dialog is shown.
		if(!(activity instanceof OnUpdateTrainingDataListener)){
			throw new ClassCastException("activity does not support OnUpdateTrainingDataListener");
		}
		
		mUpdateTrainingDataListener = (OnUpdateTrainingDataListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Bundle bundle = getArguments();
		if(bundle != null){
			mTrainingData = bundle.getParcelable("TRAINING_DATA");
			// Arguments are read here because onCreateDialog runs before the buttons can use these
			// values.
			mPosition	= bundle.getInt("key_position");
		}

		String message = getResources().getString(R.string.message_confirm_delete);
		String addMes = mTrainingData.getTitleString(mContext);
		// The message resource is a format string, and its placeholder receives the record's
		// title.
		message = String.format(message, addMes);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Synchronizer.getInstance(getActivity()).deleteTrainingData(mTrainingData.getId());
					// The listener is told only after deleteTrainingData returns without throwing;
					// if NoAccountFoundException is thrown, the error is only logged and the list
					// is not told.
					mUpdateTrainingDataListener.onDeleteTrainingData(mPosition);
				} catch (NoAccountFoundException e) {
					Log.e("SmartTraining", "", e);
				}
			}});
		// A null listener makes Cancel simply dismiss the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

}
