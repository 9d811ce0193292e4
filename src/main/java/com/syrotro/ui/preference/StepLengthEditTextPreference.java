/*
 * Edits the step length as a decimal number, showing it in feet when the unit system is US and the
 * preference holds a length, and saves the entered value through GeneralSettings on OK. The
 * converter is created once, at construction, with the unit system read from settings at that
 * moment.
 */
package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.settings.Define;
import com.syrotro.settings.GeneralSettings;

public class StepLengthEditTextPreference extends EditTextPreference {
	private static final String TAG = StepLengthEditTextPreference.class.getSimpleName();
	
	private final StepLengthEditTextPreference self = this;
	private UnitConverter uc;
	/**
	 * 1 marks a length value; together with unit system 1 it decides whether the text is converted
	 * to feet.
	 */
	private int unitType = 1;

	public StepLengthEditTextPreference(Context context) {
		super(context);
		init(context);
	}

	public StepLengthEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StepLengthEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		GeneralSettings settings = GeneralSettings.getInstance(context);
		uc = new UnitConverter(context, settings.getUnitSystem());
		// The keyboard allows digits and a decimal point only, with no sign.
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		String value = getText();
		Log.d("SmartTraining", "value : " + value);
		// US単位系で長さの場合はフィート表示に変換
		if ((uc.getUnitSystem() == 1) && (unitType == 1)) {
			// The stored text is treated as centimetres and shown in feet using
			// Define.FORMAT_DISTANCE; in SI it is shown as stored.
			value = String.format(Define.FORMAT_DISTANCE, uc.convertCmToFt(Float.parseFloat(value)));
		}
		getEditText().setText(value);
		
		// This positive button replaces the one set by super, so OK writes the step length through
		// GeneralSettings.setStepLength after uc.getValueLength handles the typed number.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GeneralSettings settings = GeneralSettings.getInstance(self.getContext());
						settings.setStepLength(uc.getValueLength(getEditTextValue()));
					}
		});
	}

	private float getEditTextValue() {
		// Stays 0 when the text can't be parsed; the failure is logged as a warning, and 0 is then
		// what OK saves.
		float f = 0;
		String s = getEditText().getText().toString();
		Log.d("SmartTraining", "s " + s);
		try {
			f = UnitConverter.convertStringToFloat(s);
			Log.d("SmartTraining", "f " + f);
		} catch (Exception e) {
			Log.w("SmartTraining", "", e);
		}
		return f;
	}

	public int getUnitType() {
		return unitType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}
}
