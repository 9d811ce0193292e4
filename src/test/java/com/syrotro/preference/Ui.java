package com.syrotro.preference;

import static org.robolectric.Shadows.shadowOf;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

/** Taps on the settings screens and their dialogs, as a user makes them. */
final class Ui {

	static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static Preference pref(PreferenceActivity screen, String key) {
		return screen.getPreferenceScreen().findPreference(key);
	}

	static String summary(PreferenceActivity screen, String key) {
		return String.valueOf(pref(screen, key).getSummary());
	}

	/** Taps the row of the preference with the key. */
	static void tap(PreferenceActivity screen, String key) {
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				screen.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the shown list dialog. */
	static void choose(int index) {
		dialog().getListView().performItemClick(null, index, index);
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the shown dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Types into the shown dialog whose view is a text field, and presses OK. */
	static void enter(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The text of the shown MessageDialog. */
	static String message() {
		return ((TextView) dialog().findViewById(com.syrotro.dietcommon.R.id.message_dialog_text)).getText().toString();
	}
}
