/*
 * Dialog that lets the user enter one training record into a rally picked from a fixed list. The
 * record arrives as the TRAINING_DATA argument. Choosing an item registers the record locally,
 * pushes the change through SimpleDBTask and the Synchronizer, and tells the hosting activity to
 * refresh that record; the activity must implement OnUpdateTrainingDataListener.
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
import com.syrotro.aws.SimpleDBTask;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.utils.Log;
import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietDialogFragment;

public class HistoryListSelectRallyDialogFragment extends DietDialogFragment {
    
    private static final String TAG = HistoryListSelectRallyDialogFragment.class.getSimpleName();
    private final HistoryListSelectRallyDialogFragment self = this;
    
	// member variables
    private TrainingData mTrainingData = null;
    private OnUpdateTrainingDataListener mUpdateTrainingDataListener = null;

    /**
     * The arguments are expected to hold the record under TRAINING_DATA, which onCreateView reads.
     */
    public static HistoryListSelectRallyDialogFragment newInstance(Bundle args) {
    	HistoryListSelectRallyDialogFragment f = new HistoryListSelectRallyDialogFragment();

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Returns null so that the dialog built in onCreateDialog supplies the content; this
    	// method only takes the record out of the arguments and sets the title.
    	Bundle args = getArguments();
    	if(args != null) {
    		mTrainingData = args.getParcelable("TRAINING_DATA");
    	}
    	getDialog().setTitle(R.string.menu_item_rally);
    	return null;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure that callback activity implemented OnUpdateTrainingDataListener interface
		if (!(activity instanceof OnUpdateTrainingDataListener)) {
			throw new ClassCastException("activity does not support OnUpdateTrainingDataListener");
		} else {
			mUpdateTrainingDataListener = (OnUpdateTrainingDataListener) activity;
		}
		
	}

	@Override 
    public Dialog onCreateDialog(Bundle savedInstance) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setItems(R.array.rally_entries_1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// RallyData turns the tapped index into a rally id. The record's type and id are
				// read at click time from the arguments loaded in onCreateView.
				int rid = RallyData.getRallyIdFromMenu(getActivity(), which);
				
				int trainType = mTrainingData.getTrainingType();
				int trainingId = mTrainingData.getId();

		    	DietDbHelper dbh = new DietDbHelper(getActivity());
		    	
		    	// Remote registration, sync and the listener call happen only when the local
		    	// registration returns 0; any other result leaves everything untouched.
		    	if(dbh.registerToRally(getActivity(), rid, trainingId) == 0) {

	    	    	SimpleDBTask.register(getActivity(), rid, trainType);
			    	try {
						Synchronizer.getInstance(getActivity()).updateTrainingData(trainingId);
						Synchronizer.getInstance(getActivity()).updateRally(rid, -1);
						Synchronizer.getInstance(getActivity()).updateRally(rid, trainType);
			    	} catch(NoAccountFoundException e) {
			    		Log.e("SmartTraining", "", e);
			    	}
			    	mUpdateTrainingDataListener.onUpdateTrainingData(mTrainingData.getId());
		    	}
		    }
		});
	
		return builder.create();
	}

}
