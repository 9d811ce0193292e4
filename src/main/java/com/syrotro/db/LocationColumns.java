/*
 * Column-name constants for the location table, used by DietDataOperations to build location
 * values and to read location cursors; _ID and _COUNT come from BaseColumns.
 */
package com.syrotro.db;

import android.provider.BaseColumns;

import com.syrotro.common.db.DietBaseColumns;

public class LocationColumns extends DietBaseColumns implements BaseColumns {

	private static final String TAG = LocationColumns.class.getSimpleName();
	private final LocationColumns self = this;

	/**
	 * Private, so the class only serves as a holder of constants.
	 */
	private LocationColumns() {
	}

	public static final String TRAIN_ID = "train_id";
	public static final String TIMESTAMP = "timestamp";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ALTITUDE = "altitude";
	public static final String SPEED = "speed";
	public static final String DISTANCE = "distance";
	public static final String TRAIN_TYPE = "train_type";
	public static final String HEARTRATE = "heartrate";
	public static final String CADENCE = "cadence";
	public static final String IS_DELETED = "is_deleted";
	/**
	 * Written by both the location insert mapping and the location update mapping.
	 */
	public static final String PARENT_ROWID = "parent_rowid";
}
