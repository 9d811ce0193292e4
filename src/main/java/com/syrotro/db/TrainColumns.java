/*
 * Column-name constants for the training table, shared by the training insert, update and cursor
 * mappings in DietDataOperations; _ID and _COUNT come from BaseColumns.
 */
package com.syrotro.db;

import android.provider.BaseColumns;

import com.syrotro.common.db.DietBaseColumns;

public class TrainColumns extends DietBaseColumns implements BaseColumns {

	private static final String TAG = TrainColumns.class.getSimpleName();
	private final TrainColumns self = this;

	private TrainColumns() {
	}

	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String COUNTS = "counts";
	/**
	 * The stored column name is spelled start_plaece, so queries and values must use this constant
	 * rather than a hand-typed name.
	 */
	public static final String START_PLACE = "start_plaece";
	public static final String END_PLACE = "end_place";
	public static final String DISTANCE = "distance";
	public static final String AVERAGE_SPEED = "average_speed";
	public static final String SEND_FLAG = "send_flag";
	public static final String TIME_SPAN = "time_span";
	public static final String TRAIN_TYPE = "train_type";
	public static final String CALORIES = "calories";
	public static final String WEIGHT = "weight";
	public static final String STATUS = "status";
	public static final String LOCATION_TABLE_ID = "location_table_id";
	/**
	 * Written only by the insert mapping, so an update keeps the stored map URL.
	 */
	public static final String MAP_URL = "map_url";
	public static final String RALLY_ID = "rally_id";
}
