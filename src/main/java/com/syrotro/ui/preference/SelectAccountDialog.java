/*
 * Builds a single-choice dialog listing the device's Google-type account names and saves the
 * picked one as the Google email in GeneralSettings. create must run before show or
 * setOnDismissListener, since both use the dialog it assigns.
 */
package com.syrotro.ui.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;

/**
 * アカウントを選択するダイアログ
 */
public class SelectAccountDialog {

	private Context context;
	private AlertDialog dialog;
	
	public SelectAccountDialog(Context context) {
		this.context = context;
	}
	
	public void create() {

		final GeneralSettings settings = GeneralSettings.getInstance(context);
		ArrayList<String> accounts = getAccounts();
		// entries and values come from the same list, so an index chosen in the dialog maps
		// straight to the account name that is saved.
		CharSequence[] entries = accounts.toArray(new CharSequence[0]);
		final CharSequence[] values = accounts.toArray(new CharSequence[0]);
		
		// -1 leaves no item checked when the saved email is null or not among the device accounts.
		int selectedIdx = -1;
		String email = settings.getGoogleEmail();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(email)) {
				selectedIdx = i;
				break;
			}
		}
		
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.preference_title_google_email);
		ad.setSingleChoiceItems(entries, selectedIdx,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an item saves at once and closes the dialog; there is no
						// separate confirm button.
						settings.setGoogleEmail(values[which].toString());
						dialog.dismiss();
					}
				});
		ad.setNegativeButton(
				context.getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog = ad.create();
	}
	
	public void show() {
		dialog.show();
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public ArrayList<String> getAccounts() {

		ArrayList<String> ret = new ArrayList<String>();
		// Only accounts of type com.google are listed; with none, the dialog shows just the title
		// and the cancel button.
		Account[] accountArray = AccountManager.get(context).getAccountsByType("com.google");
		for (int i = 0; i < accountArray.length; i++) {
			ret.add(accountArray[i].name);
		}
		
		return ret;
	}
}
