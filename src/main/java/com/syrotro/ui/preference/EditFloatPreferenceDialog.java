package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.syrotro.common.settings.UnitConverter;
import com.syrotro.settings.GeneralSettings;

/**
 * Edits one float preference. The value comes in as shown on screen; OK stores it under the key.
 * The step length is shown in the display unit and stored in centimeters, so it is converted back
 * before saving.
 */
public class EditFloatPreferenceDialog {
	private static final String TAG = EditFloatPreferenceDialog.class.getSimpleName();
	private final EditFloatPreferenceDialog self = this;

	private Context context;
	private String title;
	private String key;
	private float value;

	public EditFloatPreferenceDialog(Context context, String title, String key, float value) {
		this.context = context;
		this.title = title;
		this.key = key;
		this.value = value;
	}

	public void show() {
		final GeneralSettings settings = GeneralSettings.getInstance(context);
		final EditText et = new EditText(context);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et.setSingleLine(true);
		et.setText(UnitConverter.convertFloatToString("0.00", value));

		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setView(et);
		ad.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Text that is no number reads as 0, as in StepLengthEditTextPreference.
						float f = UnitConverter.convertStringToFloat(et.getEditableText().toString());
						if (key.equals(GeneralSettings.PREF_KEY_STEP_LENGTH_F)) {
							UnitConverter uc = new UnitConverter(context, settings.getUnitSystem());
							settings.setStepLength(uc.getValueLength(f));
						} else {
							settings.setFloat(key, f);
						}
					}
				});
		ad.setNegativeButton(android.R.string.cancel, null);

		ad.create().show();
	}
}
