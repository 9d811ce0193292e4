/*
 * Shows a settings screen with a backup entry and a restore entry, each summarised with the path
 * from BackupRestore.backupPath(). A click on either opens a confirmation dialog, and only its OK
 * button creates a BackupRestore for the chosen direction and runs copyFile(). The activity
 * listens for status changes: any status other than 0 greys out both entries until status returns
 * to 0.
 */
package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;

import com.syrotro.R;

public class PreferenceBackupRestoreActivity extends DietPreferenceActivity implements
        Preference.OnPreferenceClickListener, OnStatusChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = PreferenceBackupRestoreActivity.class.getSimpleName();

    private final PreferenceBackupRestoreActivity self = this; // for anonymous

    private Preference backupPref;
    private Preference restorePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_burs_activity);
        addPreferencesFromResource(R.xml.preference_burs_activity);

        backupPref = getPreferenceScreen().findPreference("pref_key_backup");
        backupPref.setOnPreferenceClickListener(this);
        // The summary string resource is used as a format pattern and filled with the backup path;
        // the restore entry below is given the same path.
        String sumBackup = String.format(getString(R.string.preference_summary_backup), BackupRestore.backupPath());
        backupPref.setSummary(sumBackup);

        restorePref = getPreferenceScreen().findPreference("pref_key_restore");
        restorePref.setOnPreferenceClickListener(this);
        String sumRestore = String.format(getString(R.string.preference_summary_restore), BackupRestore.backupPath());
        restorePref.setSummary(sumRestore);

        // Registered only after both fields are assigned, because onStatusChanged calls setEnabled
        // on them and would fail on null.
        setOnStatusChangeListener(this);
    }

    @Override
    public void onStatusChanged(int status) {
        boolean z;
        if (status == 0) {
            z = true;
        } else {
            z = false;
        }
        backupPref.setEnabled(z);
        restorePref.setEnabled(z);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == backupPref) {
            showConfirm(true);
        }
        if (preference == restorePref) {
            showConfirm(false);
        }
        // Returning false lets the default click handling continue; the dialog has already been
        // shown.
        return false;
    }

    /**
     * バックアップ/リストア確認ダイアログを表示します.
     */
    private void showConfirm(final boolean isBackup) {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // self is used because inside this listener the keyword this is the listener
                // object, not the activity that BackupRestore takes as its first argument.
                BackupRestore br = new BackupRestore(self, isBackup);
                br.copyFile();
            }
        });
        d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もしない
            }
        });
        // Only title and message depend on the direction; both buttons and the alert icon are
        // shared.
        if (isBackup) {
            d.setTitle(R.string.preference_title_backup);
            d.setMessage(R.string.message_confirm_backup);
        } else {
            d.setTitle(R.string.preference_title_restore);
            d.setMessage(R.string.message_confirm_restore);
        }
        d.setIcon(android.R.drawable.ic_dialog_alert);
        d.show();
    }
}
