/*
 * Shows a list dialog of actions for one TrainingData record, which is read from the
 * "TRAINING_DATA" parcelable in the fragment arguments. The position of the tapped item chooses
 * the action: map, document, calendar or text sending, Facebook or mixi Voice posting, rally
 * selection or deletion. The two social options build the send text from the same settings as the
 * plain send, and the rally and delete options pass the same argument bundle on to their own
 * dialog fragments.
 */
package com.syrotro.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.utils.UIUtils;
import com.syrotro.data.TrainingData;
import com.syrotro.ui.base.DietDialogFragment;

public class TrainListContextMenuFragment extends DietDialogFragment {

    private static final String TAG = TrainListContextMenuFragment.class.getSimpleName();
    private TrainingData mTrainingData;
    private Bundle mArgs;
    @SuppressWarnings("unused")
    private final TrainListContextMenuFragment self = this;

    public static TrainListContextMenuFragment newInstance(Bundle b) {
        TrainListContextMenuFragment f = new TrainListContextMenuFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In a DialogFragment, onCreateDialog runs before onCreateView, so getDialog() below
        // already returns the dialog; mTrainingData is set here and is only read later, when an
        // item is clicked.
        mArgs = getArguments();
        if (mArgs == null) {
            // Without arguments the fragment fails here with a ClassCastException.
            throw new ClassCastException("no parameter exist");
        }

        mTrainingData = (TrainingData) mArgs.getParcelable("TRAINING_DATA");

        getDialog().setTitle(mTrainingData.getTitleString(getActivity()));

        // Returning null leaves the AlertDialog's own item list as the whole content; this method
        // only reads the arguments and sets the title.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // The cases depend on the order of R.array.list_submenu: "which" is the tapped index, so 4
        // opens Facebook and 7 asks to delete, and indexes above 7 do nothing.
        builder.setItems(R.array.list_submenu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    mTrainingData.sendMaps(getActivity());
                    break;
                case 1:
                    mTrainingData.sendDocs(getActivity());
                    break;
                case 2:
                    mTrainingData.sendCals(getActivity());
                    break;
                case 3:
                    // The comment comes from the settings, with the schedule title string passed
                    // into getSendComment, and four include flags choose what the text contains;
                    // the Facebook and mixi paths below build their text with the same arguments.
                    mTrainingData.send(getActivity(), mSettings.getSendComment(getString(R.string.schedule_title)),
                                       mSettings.getIncludeAddress(), mSettings.getIncludeDuration(), mSettings.getIncludeRally(), mSettings.getIncludeWeight());
                    break;
                case 4:
                    showSendFacebookActivity();
                    break;
                case 5:
                    // mixi Voice is offered only on Froyo or later; older systems get a toast and
                    // no activity is started.
                    if (UIUtils.isFroyoOrLater()) {
                        showSendMixiVoiceActivity();
                    } else {
                        Toast.makeText(getActivity(), R.string.message_unable_send_mixi_voice, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 6:
                    showSelectRally();
                    break;
                case 7:
                    showConfirmDelete();
                    break;
                default:
                    break;
                }

                }
            });
        return builder.create();
    }

    /**
     * Builds the text with createSendText and starts SendFacebookActivity in wall-post mode, where
     * it is also copied to the clipboard.
     */
    private void showSendFacebookActivity() {
        Intent i = new Intent(getActivity(), SendFacebookActivity.class);
        i.putExtra(SendFacebookActivity.KEY_MODE, SendFacebookActivity.MODE_POST_TO_WALL);
        i.putExtra(SendFacebookActivity.KEY_MESSAGE, mTrainingData.createSendText(getActivity(),
                                                                                 mSettings.getSendComment(getResources().getString(R.string.schedule_title)),
                                                                                 mSettings.getIncludeAddress(), mSettings.getIncludeDuration(), mSettings.getIncludeRally(), mSettings.getIncludeWeight()));
        startActivity(i);
    }

    private void showSendMixiVoiceActivity() {
        Intent iMixi = new Intent(getActivity(), SendMixiVoiceActivity.class);
        // The mixi activity is started in a new task; the Facebook one above is not.
        iMixi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iMixi.putExtra(SendMixiVoiceActivity.KEY_MESSAGE, mTrainingData.createSendText(getActivity(),
                                                                                       mSettings.getSendComment(getResources().getString(R.string.schedule_title)),
                                                                                       mSettings.getIncludeAddress(), mSettings.getIncludeDuration(), mSettings.getIncludeRally(), mSettings.getIncludeWeight()));
        startActivity(iMixi);
    }

    private void showSelectRally() {
        // The same argument bundle, holding "TRAINING_DATA", is handed on, so the next dialog
        // works on the same record; both follow-up dialogs use the tag "dialog".
        HistoryListSelectRallyDialogFragment f = HistoryListSelectRallyDialogFragment.newInstance(mArgs);
        f.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showConfirmDelete() {
        HistoryListConfirmDeleteTrainingDataDialogFragment f = HistoryListConfirmDeleteTrainingDataDialogFragment.newInstance(mArgs);
        f.show(getActivity().getSupportFragmentManager(), "dialog");
    }
}
