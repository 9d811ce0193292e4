/*
 * Shows the extension settings loaded from the liveware_preference XML;
 * DietRegistrationInformation names this class as the configuration activity.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.syrotro.R;
import com.syrotro.common.utils.Log;

public class LivewarePreferenceActivity extends PreferenceActivity {
    private static final int DIALOG_READ_ME = 1;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.liveware_preference);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for every id; DIALOG_READ_ME passes silently, and any other id logs a
        // warning first.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_READ_ME:
            break;
        default:
            Log.w("SmartTraining", "Not a valid dialog id: " + id);
        }
        return dialog;
    }
}
