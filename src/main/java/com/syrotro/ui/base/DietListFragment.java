/*
 * List-fragment version of DietFragment with less shared state. It loads settings and the activity
 * context in onCreate. On attach it requires only that the host implement
 * OptionsMenuSelectedListener, and throws ClassCastException otherwise.
 */
package com.syrotro.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.settings.GeneralSettings;

/**
 * implement member functions for ActionBarSherlock.ListFragment.
 */

public class DietListFragment extends SherlockListFragment {
	/** tag for log. */
	private static final String TAG = DietListFragment.class.getSimpleName();

	/** Context. */
	protected Context mContext;
	/** GeneralSettings. */
	protected GeneralSettings settings;
	/** Listener for options menu selected. */
	protected OptionsMenuSelectedListener mListener;

	/** self. */
	private final DietListFragment self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both values come from the hosting activity, which is available here because onAttach has
		// already run; they are set before super.onCreate.
		settings = GeneralSettings.getInstance(getActivity());
		mContext = getSherlockActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OptionsMenuSelectedListener)) {
			throw new ClassCastException("activity does not support OptionsMenuSelectedListener");
		}
		mListener = (OptionsMenuSelectedListener) activity;
	}
}
