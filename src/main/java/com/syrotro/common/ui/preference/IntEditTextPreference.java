package com.syrotro.common.ui.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

import com.syrotro.common.utils.Log;

/**
 * EditTextPreference whose value is stored as an int, so it is read with getInt.
 */
public class IntEditTextPreference extends EditTextPreference {
    private static final String TAG = IntEditTextPreference.class.getSimpleName();
    final private IntEditTextPreference self = this;

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The stored int is shown as text in the dialog.
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        int defaultInt = (defaultReturnValue == null) ? 0 : Integer.parseInt(defaultReturnValue);
        return String.valueOf(getPersistedInt(defaultInt));
    }

    /**
     * Text that is no int is logged and not stored.
     */
    @Override
    protected boolean persistString(String value) {
        boolean ret = false;
        try {
            ret = persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            Log.w("DietCommon", "", e);
        }
        return ret;
    }
}
