/*
 * Single-choice dialog that picks the x-axis grouping for the history summary chart. Tapping a row
 * saves the matching ChartDataSet.XAxisType to GeneralSettings, notifies the caller with the
 * target request code, and closes the dialog. The caller is the target fragment if it implements
 * DietDialogFragment.Callbacks, otherwise the activity.
 */
package com.syrotro.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrotro.R;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.common.utils.Log;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.base.DietDialogFragment;

public class HistorySelectSummaryDialogFragment extends DietDialogFragment {

	private final static String TAG = HistorySelectSummaryDialogFragment.class.getSimpleName();
	private final HistorySelectSummaryDialogFragment self = this;
	
	public static HistorySelectSummaryDialogFragment newInstance(Fragment targetFragment, int requestCode) {
		HistorySelectSummaryDialogFragment frag = new HistorySelectSummaryDialogFragment();

			frag.setTargetFragment(targetFragment, requestCode);

		Bundle args = new Bundle();
		frag.setArguments(args);
		
		return frag;
	}

	@Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Row index maps to the axis type as 0 DAY, 1 MONTH, 2 YEAR; this order must match
		// menu_history_select_summary.
		X_AXIS_TYPE = new ChartDataSet.XAxisType[]{ ChartDataSet.XAxisType.DAY, ChartDataSet.XAxisType.MONTH, ChartDataSet.XAxisType.YEAR };

    	final GeneralSettings settings = GeneralSettings.getInstance(getActivity());
		// getPosition converts the stored summary back to a row index, so the current choice
		// starts checked.
		int checkedItem= getPosition(settings.getHistorySummary());
    	
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	DietDialogFragment.Callbacks callback;
		    	
		    	if(self.getTargetFragment() != null && self.getTargetFragment() instanceof DietDialogFragment.Callbacks) {
		    		callback = (DietDialogFragment.Callbacks) getTargetFragment();
		    	} else if(getActivity() instanceof DietDialogFragment.Callbacks){
		    		callback = (DietDialogFragment.Callbacks) getActivity();
		    	} else {
		    		// Without a callback nothing is saved either, because the setting is written
		    		// only after a callback is found.
		    		Log.w("SmartTraining", "no callback. do not action.");
		    		return;
		    	}

		    	// Negative values are not row indices and raise an exception.
		    	if(which > -1) {
					Bundle args = new Bundle();
					// For example, tapping the second row gives which = 1 and stores MONTH.
					settings.setHistorySummary(X_AXIS_TYPE[which]);
					args.putInt("key_request_code", getTargetRequestCode());
					callback.onPositiveButtonClicked(HistorySelectSummaryDialogFragment.class.getSimpleName(), args);
					self.dismiss();
		    	} else {
					throw new IllegalArgumentException("unknown which : " + which);
		    	}
			}
		};
		
    	
		AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_item_axis_x)
			.setSingleChoiceItems(R.array.menu_history_select_summary, checkedItem, listener)
			.create();
		return ad;
	}
}
