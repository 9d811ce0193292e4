/*
 * Shows a dialog for editing the rally user name kept in the settings. A single-line text field is
 * filled with the saved name and limited to 50 characters; OK writes its text back to the
 * settings, and Cancel closes the dialog without saving.
 */
package com.syrotro.ui.initialize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.syrotro.R;
import com.syrotro.ui.base.DietDialogFragment;

public class InitializeEditNicknameDialogFragment extends DietDialogFragment {

    private static final String TAG = InitializeEditNicknameDialogFragment.class
        .getSimpleName();

    public static InitializeEditNicknameDialogFragment newInstance(Bundle b) {
        InitializeEditNicknameDialogFragment f = new InitializeEditNicknameDialogFragment();
        f.setArguments(b);
        return f;
    }

    @SuppressWarnings("unused")
    private final InitializeEditNicknameDialogFragment self = this;

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Prefills the field with the saved name, so pressing OK without edits writes the same
        // value back.
        String nickname = mSettings.getRallyUserName();
        final EditText et = new EditText(mContext);
        et.setText(nickname);

        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter cuts typed or pasted input at 50 characters; setFilters replaces the
        // field's filter array, so this is the only filter on it.
        filterArray[0] = new InputFilter.LengthFilter(50);
        et.setFilters(filterArray);
        et.setSingleLine(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.preference_title_rally_username);
        builder.setView(et);

        builder.setPositiveButton(android.R.string.ok,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(
                                                          DialogInterface dialog,
                                                          int which) {
                                          // Whatever the field holds is saved as is, including an
                                          // empty string; it is neither trimmed nor checked.
                                          mSettings.setRallyUserName((et
                                                                      .getEditableText()).toString());
                                      }
                                  });
        // A null listener means Cancel only closes the dialog and the settings stay unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
