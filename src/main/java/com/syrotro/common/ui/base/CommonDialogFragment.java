/*
 * Base dialog fragment built on ActionBarSherlock, holding shared argument keys for title, message
 * and request code. It also declares a button callback that receives the dialog's tag and
 * arguments. The hosting activity is cached in mContext during onCreate for subclasses to use.
 */
package com.syrotro.common.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class CommonDialogFragment extends SherlockDialogFragment {
    final private CommonDialogFragment self = this;

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_REQUEST_CODE = "key_request_code";
    protected Context mContext;

    private static final String TAG = CommonDialogFragment.class.getSimpleName();
    public interface CommonDialogFragmentCallback {
        public void onPositiveButtonClicked(String tag, Bundle args);
        public void onNegativeButtonClicked(String tag, Bundle args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is null until onCreate runs, so subclasses must not read it before then.
        mContext = this.getActivity();
        super.onCreate(savedInstanceState);
    }
}
