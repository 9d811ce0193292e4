/*
 * Base fragment that requires its hosting activity to implement both OptionsMenuSelectedListener
 * and DietFragmentActivityCallback when it is attached. In onCreate it then builds the settings,
 * database helper and unit converter that subclasses use. Attaching comes before creation in the
 * fragment lifecycle, so both activity references are already set when onCreate runs.
 */
package com.syrotro.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;

/** implement member variable for ActionBarSherlock.Fragment. */
public class DietFragment extends SherlockFragment {
	/** tag for log. */
	private static final String TAG = DietFragment.class.getSimpleName();

	/** Context. */
	protected Context mContext;
	/** GeneralSettings. */
	protected GeneralSettings mSettings;
	/** Listener for options menu selected. */
	protected OptionsMenuSelectedListener mListener;
	/** DietDbHelper. */
	protected DietDbHelper mDbh;
	/** UnitConverter. */
	protected UnitConverter mUc;
	/** DietFragmentActivity callback. */
	protected DietFragmentActivityCallback mActivityCallback;
	
	/** self. */
	private final DietFragment self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getSherlockActivity();
		mSettings = GeneralSettings.getInstance(mContext);
		mDbh = new DietDbHelper(mContext);
		// The converter is built with the unit system read from settings at this moment.
		mUc = new UnitConverter(mContext, mSettings.getUnitSystem());
	}
	
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);
		
		// Attaching to an activity that lacks either interface fails at once with
		// ClassCastException, not on first use.
		if (!(activity instanceof OptionsMenuSelectedListener)) {
			throw new ClassCastException("activity does not support OptionsMenuSelectedListener");
		}
		mListener = (OptionsMenuSelectedListener)activity;
		
		if (!(activity instanceof DietFragmentActivityCallback)) {
			throw new ClassCastException("activity does not support DietFragmentActivityCallback");
		}
		
		mActivityCallback = (DietFragmentActivityCallback)activity;
	}
}
