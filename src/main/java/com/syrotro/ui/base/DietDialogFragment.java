package com.syrotro.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.settings.GeneralSettings;

/**
 * implement member functions for ActionBarSherlock.DialogFragment.
 */

public class DietDialogFragment extends SherlockDialogFragment {
	/** tag for log. */
	private static final String TAG = DietDialogFragment.class.getSimpleName();
	
	// key
	/** key for title. */
	public static final String KEY_TITLE = "key_title";
	/** key for message. */
	public static final String KEY_MESSAGE = "key_message";
	/** key for request code. */
	public static final String KEY_REQUEST_CODE = "key_request_code";
	
	/** context. */
	protected Context mContext;
	/** GeneralSettings. */
	protected GeneralSettings mSettings;
	/** valid ChartDataSet.XAxisType. */	
	protected static ChartDataSet.XAxisType[] X_AXIS_TYPE;
	/** self. */
	private final DietDialogFragment self = this;
	
	/** callback interface.
	 * The callback class should hold implementation of this interface.
	 * */
	public interface Callbacks {
		/** callback for positive button clicked. */
		public void onPositiveButtonClicked(String tag, Bundle args);
		/** callback for negative button clicked. */
		public void onNegativeButtonClicked(String tag, Bundle args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// getActivity() is already set here because onAttach runs before onCreate.
		mContext = getActivity();
		mSettings = GeneralSettings.getInstance(mContext);
		super.onCreate(savedInstanceState);
	}
	
	/** set XAxisType.
	 * @param xat XAxisType[]
	 * */
	protected void setXAxisTypes(ChartDataSet.XAxisType[] xat) {
		// The array is static, so the last call replaces it for every dialog of every subclass.
		X_AXIS_TYPE = xat;
	}
	
	/** get position in X_AXIS_TYPE.
	 * @param xat XAxisType.
	 * @return int position. if not found, returns -1.
	 */
	protected int getPosition(ChartDataSet.XAxisType xat) {
		// Stays -1 when xat is absent; with duplicate entries the first index wins. setXAxisTypes
		// must have run first, or reading length throws NullPointerException.
		int list_position = -1;
		for (int i = 0; i < X_AXIS_TYPE.length; i++) {
			// Compares by reference.
			if (X_AXIS_TYPE[i] == xat) {
				list_position = i;
				break;
			}
		}
		
		return list_position;
	}
}
