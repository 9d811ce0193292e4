/*
 * Shows a single-choice dialog for the training graph's x-axis type, with the saved type
 * preselected. Tapping an item stores the matching type in GeneralSettings, reports to a callback
 * with the target request code, and closes the dialog. newInstance records the target fragment and
 * request code that the click handler reads later.
 */
package com.syrotro.ui.train;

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

public class TrainSelectXAxisDialogFragment extends DietDialogFragment {
    private static final String TAG = TrainSelectXAxisDialogFragment.class.getSimpleName();
    private final TrainSelectXAxisDialogFragment self = this;

    public static TrainSelectXAxisDialogFragment newInstance(Fragment targetFragment, int requestCode) {
        TrainSelectXAxisDialogFragment frag = new TrainSelectXAxisDialogFragment();
        frag.setTargetFragment(targetFragment, requestCode);
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The clicked index picks from this array, so the order must match
        // R.array.menu_train_select_x_axis: index 0 is NUMBER and index 1 is MINUTE.
        X_AXIS_TYPE = new ChartDataSet.XAxisType[]{
                ChartDataSet.XAxisType.NUMBER,
                ChartDataSet.XAxisType.MINUTE
        };

        final GeneralSettings settings = GeneralSettings.getInstance(getActivity());
        // The saved axis type is turned into an item index so that the current choice appears
        // checked.
        int checkedItem = getPosition(settings.getTrainGraphXAxis());

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DietDialogFragment.Callbacks callback = null;
                // The target fragment is tried first and the activity second. If neither
                // implements Callbacks, the handler returns before saving anything or dismissing,
                // so the dialog stays open.
                if (self.getTargetFragment() != null && self.getTargetFragment() instanceof DietDialogFragment.Callbacks) {
                    callback = (DietDialogFragment.Callbacks) self.getTargetFragment();
                } else if (self.getActivity() instanceof DietDialogFragment.Callbacks) {
                    callback = (DietDialogFragment.Callbacks) self.getActivity();
                } else {
                    Log.w("SmartTraining", "no callback. do not action.");
                    return;
                }

                // Any index of 0 or more saves and notifies, and a negative index throws. The
                // callback receives this class's simple name as the tag and the request code under
                // "key_request_code".
                switch (which) {
                    default:
                        if (which > -1) {
                            settings.setTrainGraphXAxis(X_AXIS_TYPE[which]);
                            Bundle args = new Bundle();
                            args.putInt("key_request_code", getTargetRequestCode());
                            callback.onPositiveButtonClicked(TrainSelectXAxisDialogFragment.class.getSimpleName(), args);
                        } else {
                            throw new IllegalArgumentException("unknown which : " + which);
                        }
                        break;
                }
                // Tapping a single-choice item does not close an AlertDialog on its own, so it is
                // dismissed here after the callback.
                self.dismiss();
            }
        };

        AlertDialog ad = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_item_axis_x)
                .setSingleChoiceItems(R.array.menu_train_select_x_axis, checkedItem, listener)
                .create();

        return ad;
    }
}
