/*
 * Shows one training metric as a value and a unit in a LinearLayout. The metric is picked by
 * mDispType, restored from GeneralSettings and saved back there when it changes. init inflates the
 * content and caches unit strings, and onLayout looks up the text views and refreshes them.
 * setTrainingData supplies the values that updateValue formats through the shared UnitConverter.
 * toggleDispType advances the metric, and prepareDispType skips metrics that do not apply, wraps
 * past CAD and persists the result.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

public class ViewPanel extends LinearLayout {
	private static final String TAG = ViewPanel.class.getSimpleName();
	private final ViewPanel self = this;

	private GeneralSettings mSettings;
	/**
	 * Ranges over DISP_TYPE_DST to DISP_TYPE_CAD; any other value leaves both texts unchanged.
	 */
	private int mDispType = DISP_TYPE_DST;
	private UnitConverter mUc;
	private TrainingData mTrainingData;

	private TextView tvValue, tvUnit;

	public static final int DISP_TYPE_DST = 0;
	public static final int DISP_TYPE_PED = 1;
	public static final int DISP_TYPE_CAL = 2;
	public static final int DISP_TYPE_SPD = 3;
	public static final int DISP_TYPE_HRM = 4;
	public static final int DISP_TYPE_CAD = 5;

	private String unitDst;
	private String unitPed;
	private String unitCal;
	private String unitSpd;
	private String unitHrm;
	private String unitCad;

	public ViewPanel(Context context) {
		super(context);
		init(null);
	}

	public ViewPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.lw_pnl_view, null);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));

		GeneralSettings settings = GeneralSettings.getInstance(getContext());
		mDispType = settings.getDispTypeViewPanel();

		// Unit strings are fetched once here by index, so a unit-system change in settings shows
		// up only in a new panel.
		mUc = new UnitConverter(getContext(), settings.getUnitSystem());
		unitDst = mUc.getUnitString(0);
		unitCal = mUc.getUnitString(4);
		unitSpd = mUc.getUnitString(3);
		unitHrm = mUc.getUnitString(5);
		unitCad = mUc.getUnitString(6);
		unitPed = mUc.getUnitString(7);
	}

	public void setTrainingData(TrainingData trainingData) {
		if (trainingData != null) {
			mTrainingData = trainingData;
			updateValue();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Settings and text views are looked up on each layout, so updatePanel and updateValue
		// null-check the views for calls made before the first layout.
		mSettings = GeneralSettings.getInstance(getContext());
		tvValue = (TextView)findViewById(R.id.lw_pnl_view_value);
		tvUnit = (TextView)findViewById(R.id.lw_pnl_view_unit);

		updatePanel();
		updateValue();
	}

	private void updatePanel() {
		if (tvUnit != null) {
			if (mDispType == DISP_TYPE_PED)		tvUnit.setText(unitPed);
			if (mDispType == DISP_TYPE_DST)		tvUnit.setText(unitDst);
			if (mDispType == DISP_TYPE_CAL)		tvUnit.setText(unitCal);
			if (mDispType == DISP_TYPE_SPD)		tvUnit.setText(unitSpd);
			if (mDispType == DISP_TYPE_HRM)		tvUnit.setText(unitHrm);
			if (mDispType == DISP_TYPE_CAD)		tvUnit.setText(unitCad);
		}
	}

	private void updateValue() {
		// Without training data, or before the first layout, nothing is written.
		if (mTrainingData != null && tvValue != null) {
			if (mDispType == DISP_TYPE_DST)		tvValue.setText(mTrainingData.getUnitFormattedDistance(mUc));
			if (mDispType == DISP_TYPE_CAL)		tvValue.setText(mTrainingData.getUnitFormattedCalories(mUc));
			if (mDispType == DISP_TYPE_SPD)		tvValue.setText(mTrainingData.getUnitFormattedSpeed(mUc));
			if (mDispType == DISP_TYPE_HRM)		tvValue.setText(mTrainingData.getUnitFormattedHeartrate(mUc));
			if (mDispType == DISP_TYPE_CAD)		tvValue.setText(mTrainingData.getUnitFormattedCadence(mUc));
			if (mDispType == DISP_TYPE_PED)		tvValue.setText(mTrainingData.getUnitFormattedPedomenter(mUc));
		}
	}

	/**
	 * The increment always happens, but it is only corrected, wrapped and saved when
	 * prepareDispType's conditions hold.
	 */
	public void toggleDispType() { mDispType++; prepareDispType(); }

	/**
	 * Skips run in the order HRM, PED, CAD, so a skipped HRM is followed by the CAD check; anything
	 * past CAD wraps to DST. For example, with training type 3 at DST, a toggle reaches PED, which
	 * is skipped to CAL.
	 */
	public void prepareDispType() {
		// Before the first layout, or before training data is set, the type is neither adjusted
		// nor saved.
		if (mTrainingData != null && mSettings != null) {
			// Skip HRM
			if (mDispType == DISP_TYPE_HRM && !mSettings.getUseHrm()) mDispType++;

			// Skip Ped unless training type is 0 or 1
			int trainingType = mTrainingData.getTrainingType();
			// For types 0 and 1, CAD is always skipped. For other types, PED is always skipped and
			// CAD only when cadence is disabled. For example, with type 0, HRM off and the current
			// type HRM, the type goes HRM to 5 to 6, and then wraps to DST.
			if (trainingType != 1
					&& trainingType != 0) {
				if (mDispType == DISP_TYPE_PED) mDispType++;
				// Skip Cad
				if (mDispType == DISP_TYPE_CAD && !mSettings.getUseCadence()) {
					mDispType++;
				}
			} else {
				// Skip Cad
				if (mDispType == DISP_TYPE_CAD) mDispType++;
			}

			// Loop 0 to N
			if (mDispType > DISP_TYPE_CAD) mDispType = DISP_TYPE_DST;

			updateValue();
			updatePanel();

			// The saved value is read back by init, so the next panel starts on the same metric.
			if (mSettings != null) mSettings.setDispTypeViewPanel(mDispType);
		}
	}
}
