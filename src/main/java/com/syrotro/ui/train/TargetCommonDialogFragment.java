/*
 * Base for the target-editing dialogs: it keeps the activity captured in onCreate as mContext and
 * holds two listener slots that subclasses call with an integer target code and the new value.
 */
package com.syrotro.ui.train;

import android.content.Context;
import android.os.Bundle;

import com.syrotro.ui.base.DietDialogFragment;

public class TargetCommonDialogFragment extends DietDialogFragment {

	private static final String TAG = TargetCommonDialogFragment.class.getSimpleName();
	private final TargetCommonDialogFragment self = this;

	protected OnChangeTargetListener mChangeTargetListener;
	protected OnEditResultListener mEditResultListener;

	protected Context mContext;

	// bundle 文字列
	public static final String KEY_TITLE = "key_title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is ready for subclasses whose onCreate runs after
		// calling super.
		mContext = getSherlockActivity();
		super.onCreate(savedInstanceState);
	}
	public void setOnChangeTargetListener(OnChangeTargetListener listener) {
		mChangeTargetListener = listener;
	}
	public void setOnEditResultListener(OnEditResultListener listener) {
		mEditResultListener = listener;
	}

    /**
     * Target codes sent by subclasses are 0 for time, 1 and 2 from the float dialog, and 3 for
     * calories.
     */
    public interface OnChangeTargetListener {
        public void onChangeTarget(int target, long value);
    }
    public interface OnEditResultListener {
        public void onEditResult(int target, float value);
    }

}
