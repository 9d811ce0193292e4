package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

/**
 * Google アカウントの Email を直接入力するダイアログ
 */
public class EditGoogleEmailDialog {

	private Context context;
	private AlertDialog dialog;

	public EditGoogleEmailDialog(Context context) {
		this.context = context;
	}

	/**
	 * This must be called before show or setOnDismissListener, because both use the dialog it
	 * builds. OK saves the entered text as the account; cancel keeps the stored one.
	 */
	public void create() {

		final GeneralSettings settings = GeneralSettings.getInstance(context);
		final EditText et = new EditText(context);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et.setSingleLine(true);
		et.setText(settings.getGoogleEmail());

		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.preference_title_google_email);
		ad.setView(et);
		ad.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						settings.setGoogleEmail(et.getEditableText().toString());
					}
				});
		ad.setNegativeButton(android.R.string.cancel, null);

		dialog = ad.create();
	}

	public void show() {
		dialog.show();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
}
