package com.syrotro.settings;

import android.app.Activity;

/**
 * Constants shared by the screens: option menu item ids, an activity result code and a number
 * format.
 */
public class Define {

	/** Menu item: fetch the list again. */
	public static final int MENU_REFRESH = 1;
	/** Menu item: delete all trainings. */
	public static final int MENU_DELETE_ALL = 2;
	/** Menu item: switch between the list and the chart. */
	public static final int MENU_SELECT_TOGGLE = 3;
	/** Menu item: choose the chart legend. */
	public static final int MENU_SELECT_LEGEND = 4;
	/** Menu item: choose the chart summary (day, month, year). */
	public static final int MENU_SELECT_SUMMARY = 5;
	/** Menu item: choose the chart X axis. */
	public static final int MENU_SELECT_X_AXIS = 6;

	/** Result code telling the calling screen that settings changed. */
	public static final int RESULT_UPDATE = Activity.RESULT_FIRST_USER;

	/** String.format pattern for one float length in the display unit. */
	public static final String FORMAT_DISTANCE = "%.2f";
}
