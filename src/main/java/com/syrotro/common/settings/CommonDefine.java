package com.syrotro.common.settings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared number and date formats.
 */
public class CommonDefine {

	/** No decimals. */
	public static final DecimalFormat DF0 = new DecimalFormat("0");
	/** One decimal. */
	public static final DecimalFormat DF1 = new DecimalFormat("0.0");
	/** Two decimals. */
	public static final DecimalFormat DF2 = new DecimalFormat("0.00");

	/** Time of day. */
	public static final SimpleDateFormat SDF1 = new SimpleDateFormat("HH:mm", Locale.US);
	/** Date and time for a file name and a CSV column: no blanks, colons or slashes. */
	public static final SimpleDateFormat SDF3 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
	/** Date and time to the second that parse reads back (stored in SimpleDB, shown on screen). */
	public static final SimpleDateFormat SDF5 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
}
