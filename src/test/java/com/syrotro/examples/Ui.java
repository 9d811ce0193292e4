package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

/** Taps on the app's screens and their dialogs, as a user makes them; what they post then runs. */
public final class Ui {

	public static <T extends Activity> T open(Class<T> screen) {
		return controller(screen, null).get();
	}

	/** Opens the screen with the intent (as another screen starts it); returns its controller. */
	public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	public static Preference pref(PreferenceActivity screen, String key) {
		return screen.getPreferenceScreen().findPreference(key);
	}

	public static String summary(PreferenceActivity screen, String key) {
		return String.valueOf(pref(screen, key).getSummary());
	}

	/** Taps the row of the preference with the key. */
	public static void tap(PreferenceActivity screen, String key) {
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

	/** Picks the item of the screen's options menu. */
	public static void menu(Activity screen, int itemId) {
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		idle();
	}

	/** Long-presses the newest training of the history and picks the item of the menu it opens. */
	public static void historyMenu(Activity history, int item) {
		ListView list = (ListView) history.findViewById(android.R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle();
		choose(item);
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the shown list dialog. */
	public static void choose(int index) {
		dialog().getListView().performItemClick(null, index, index);
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the shown dialog. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Types into the shown dialog whose view is a text field, and presses OK. */
	public static void enter(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The text of the shown MessageDialog. */
	public static String message() {
		return ((TextView) dialog().findViewById(com.syrotro.dietcommon.R.id.message_dialog_text)).getText().toString();
	}
}
