/*
 * Column-name constants for the rally table, read by getRallyList and written by
 * getContentValuesUpdateRally.
 */
package com.syrotro.db;

import android.provider.BaseColumns;

import com.syrotro.common.db.DietBaseColumns;

public class RallyColumns extends DietBaseColumns implements BaseColumns {

	private static final String TAG = RallyColumns.class.getSimpleName();
	private final RallyColumns self = this;

	private RallyColumns() {
	}

	/**
	 * Read into RallyData by getRallyList but not written by the rally update mapping.
	 */
	public static final String RALLY_ID = "rally_id";
	public static final String NOW_DISTANCE = "now_distance";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String STATUS = "status";
	public static final String TRAIN_TYPE = "train_type";
}
