/*
 * Multi-choice dialog that sets which series the history graph legend shows: counts, distance and
 * duration. Each checkbox writes its setting the moment it is toggled, so the OK button only
 * notifies the caller and passes back the target request code. The caller is resolved at click
 * time: the target fragment if it implements DietDialogFragment.Callbacks, otherwise the activity.
 */
package com.syrotro.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrotro.R;
import com.syrotro.common.utils.Log;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.base.DietDialogFragment;

public class HistorySelectLegendDialogFramgnet extends DietDialogFragment {

	private final static String TAG = HistorySelectLegendDialogFramgnet.class.getSimpleName();
	private final HistorySelectLegendDialogFramgnet self = this;
	
	/**
	 * targetFragment may be null, in which case the activity is the only possible callback.
	 */
	public static HistorySelectLegendDialogFramgnet newInstance(Fragment targetFragment, int requestCode) {
		HistorySelectLegendDialogFramgnet frag = new HistorySelectLegendDialogFramgnet();

			frag.setTargetFragment(targetFragment, requestCode);

		Bundle args = new Bundle();
		frag.setArguments(args);
		
		return frag;
	}

	@Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final GeneralSettings settings = GeneralSettings.getInstance(getActivity());
		// Index order 0, 1, 2 must match the entries of menu_history_select_legend, because both
		// the initial checks and the toggle handler rely on it.
		boolean[] checkedItems = new boolean[3];
		
		checkedItems[0] = settings.getShowHistoryCounts();
		checkedItems[1] = settings.getShowHistoryDistance();
		checkedItems[2] = settings.getShowHistoryDuration();
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	DietDialogFragment.Callbacks callback;
		    	
		    	if(getTargetFragment() != null && getTargetFragment() instanceof DietDialogFragment.Callbacks) {
		    		callback = (DietDialogFragment.Callbacks) getTargetFragment();
		    	} else if(getActivity() instanceof DietDialogFragment.Callbacks){
		    		callback = (DietDialogFragment.Callbacks) getActivity();
		    	} else {
		    		// With no callback available, nothing is reported for the click.
		    		Log.w("SmartTraining", "no callback. do not action.");
		    		return;
		    	}

				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					Bundle args = new Bundle();
					args.putInt("key_request_code", getTargetRequestCode());
					callback.onPositiveButtonClicked(HistorySelectLegendDialogFramgnet.class.getSimpleName(), args);

					dismiss();

					break;
				default:
					// Only the positive button is set, so any other value is unexpected and raises
					// an exception.
					throw new IllegalArgumentException("unknown which : " + which);
				}				
			}
		};
		
		AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_item_history_graph_legend)
	        .setPositiveButton(android.R.string.ok, listener)
			.setMultiChoiceItems(R.array.menu_history_select_legend, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Changes are saved immediately and are not rolled back if the dialog is
					// cancelled.
					if(which == 0) {
						settings.setShowHistoryCounts(isChecked);
					}
					if(which == 1) {
						settings.setShowHistoryDistance(isChecked);
					}
					if(which == 2) {
						settings.setShowHistoryDuration(isChecked);
					}
				}
			})
			.create();
		return ad;
	}
}
