/*
 * Builds content-provider batch operations for training, location and rally rows, and reads those
 * rows back into TrainingData, LocationData and RallyData objects. An instance wraps a shared
 * DietDataBatchOperation. The TrainingData constructor appends one insert at once. The id
 * constructor, reached through the two updateExisting factories, appends nothing until
 * updateTraining, updateLocation or updateRally turns a record into ContentValues and adds an
 * update. Every write URI passes through addCallerIsSyncAdapterParameter, and only the first
 * update an instance adds allows yielding. The static query methods open a cursor on
 * TrainProvider, map each row, log any exception and close the cursor in finally, so a failure
 * gives an empty or partial list, a default object or -1.
 */
package com.syrotro.db;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.sync.DietDataBatchOperation;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.provider.TrainProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DietDataOperations {
	private Context context;
	/**
	 * Starts true and is cleared by addUpdateOp after the first update, so later updates from the
	 * same instance are added with yielding disallowed.
	 */
	private boolean mYield;
	/**
	 * Batch shared with the caller; every operation built here is appended to it, and nothing in
	 * this class applies it.
	 */
	private final DietDataBatchOperation mBatchOperation;
	private ContentResolver mResolver;
	/**
	 * Values of the most recent operation; each update method replaces it with a freshly built
	 * map.
	 */
	private ContentValues mValues;
	private ContentProviderOperation.Builder mBuilder;
	/**
	 * Index the insert from the TrainingData constructor takes in the batch, read as the batch
	 * size before adding; for a batch already holding 3 operations it is 3.
	 */
	private int mBackReference;
	/**
	 * True after the insert constructor and false after the id constructor.
	 */
	private boolean mIsNewSampleData;
	/**
	 * Row id given to the id constructor; the update methods take their target URI as a parameter
	 * instead of using this value.
	 */
	private long mId;
	public final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Prepares a DietDataOperations that appends its operations to the given batch.
	 * Only the first update operation allows yielding.
	 */
	public DietDataOperations(Context context, DietDataBatchOperation batchOperation) {
		this.context = context;
		mResolver = context.getContentResolver();
		mValues = new ContentValues();
		mYield = true;
		mBatchOperation = batchOperation;
	}

	/**
	 * Appends an insert of the training record right away with yielding allowed; mYield stays
	 * true, so the first later update from this instance can also yield.
	 */
	@SuppressLint("NewApi")
	public DietDataOperations(Context context, TrainingData trainingData,
			DietDataBatchOperation batchOperation) {
		this(context, batchOperation);

		mBackReference = mBatchOperation.size();
		mIsNewSampleData = true;
		mValues = getContentValuesInsertTraining(trainingData);
		mBuilder = newInsertCpo(TrainProvider.CONTENT_URI_TRAIN, true).withValues(
				mValues);
		mBatchOperation.add(mBuilder.build());
	}

	/**
	 * Maps every training field for an insert: calories and weight are stored as strings formatted
	 * by CommonDefine.DF1, and the map also carries map URL, rally id, is_deleted and rowid, which
	 * the update mapping leaves out.
	 */
	public static ContentValues getContentValuesInsertTraining(TrainingData data) {
		ContentValues cv = new ContentValues();

		cv.put(TrainColumns.START_TIME, data.getStartTime().getTime());
		cv.put(TrainColumns.END_TIME, data.getEndTime().getTime());
		cv.put(TrainColumns.COUNTS, data.getCounts());
		cv.put(TrainColumns.START_PLACE, data.getStartPlace());
		cv.put(TrainColumns.END_PLACE, data.getEndPlace());
		cv.put(TrainColumns.DISTANCE, data.getDistance());
		cv.put(TrainColumns.AVERAGE_SPEED, data.getAverageSpeed());
		cv.put(TrainColumns.SEND_FLAG, data.getSentFlag());
		cv.put(TrainColumns.TIME_SPAN, data.getTimeSpan());
		cv.put(TrainColumns.TRAIN_TYPE, data.getTrainingType());
		cv.put(TrainColumns.CALORIES, CommonDefine.DF1.format(data.getCalories()));
		cv.put(TrainColumns.WEIGHT, CommonDefine.DF1.format(data.getWeight()));
		cv.put(TrainColumns.STATUS, data.getStatus());
		cv.put(TrainColumns.MAP_URL, data.getMapUrl());
		cv.put(TrainColumns.RALLY_ID, data.getRallyId());
		cv.put("con_flag", data.getConFlag());
		cv.put("is_deleted", data.isDeleted());
		cv.put("rowid", data.getRowId());

		return cv;
	}

	/**
	 * Builds the values for a location insert, including the _COUNT column from BaseColumns and
	 * the parent row id; no _ID is put here.
	 */
	public static ContentValues getContentValuesInsertLocation(LocationData data) {
		ContentValues cv = new ContentValues();

		cv.put(LocationColumns._COUNT, data.get_count());
		cv.put(LocationColumns.TRAIN_ID, data.getTrainId());
		cv.put(LocationColumns.TIMESTAMP, data.getTimeStamp());
		cv.put(LocationColumns.LATITUDE, data.getLatitude());
		cv.put(LocationColumns.LONGITUDE, data.getLongitude());
		cv.put(LocationColumns.ALTITUDE, data.getAltitude());
		cv.put(LocationColumns.SPEED, data.getSpeed());
		cv.put(LocationColumns.DISTANCE, data.getDistance());
		cv.put(LocationColumns.TRAIN_TYPE, data.getTrainType());
		cv.put(LocationColumns.HEARTRATE, data.getHeartrate());
		cv.put(LocationColumns.CADENCE, data.getCadence());
		cv.put("con_flag", data.getConFlag());
		cv.put(LocationColumns.PARENT_ROWID, data.getParentRowId());

		return cv;
	}

	public DietDataOperations(Context context, long id, DietDataBatchOperation batchOperation) {
		this(context, batchOperation);
		mIsNewSampleData = false;
		mId = id;
	}

	/**
	 * Adds one update of uri with the current mValues; the yield flag is read before it is
	 * cleared, so only the first call per instance allows yielding.
	 */
	@SuppressLint("NewApi")
	private void addUpdateOp(Uri uri) {
		mBuilder = newUpdateCpo(uri, mYield).withValues(mValues);
		mYield = false;
		mBatchOperation.add(mBuilder.build());
	}

	/**
	 * Each builder factory here routes the URI through addCallerIsSyncAdapterParameter before
	 * creating the operation.
	 */
	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean yield) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
				addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
		return builder;
	}

	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newUpdateCpo(Uri uri, boolean yield) {
		return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri))
				.withYieldAllowed(yield);
	}

	@SuppressLint("NewApi")
	public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean yield) {
		return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri))
				.withYieldAllowed(yield);
	}

	/**
	 * Appends caller_is_syncadapter=true as a query parameter on a rebuilt URI; a URI with no
	 * query gains ?caller_is_syncadapter=true, and one that already has a query gains
	 * &caller_is_syncadapter=true.
	 */
	public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
		return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
				.build();
	}

	/**
	 * Both updateExisting factories return the same update-mode instance; the table an update
	 * touches is set only by the URI later passed to an update method.
	 */
	public static DietDataOperations updateExistingTrainingData(Context context, long id,
			DietDataBatchOperation batchOperation) {
		return new DietDataOperations(context, id, batchOperation);
	}

	public static DietDataOperations updateExistingLocationData(Context context, long id,
			DietDataBatchOperation batchOperation) {
		return new DietDataOperations(context, id, batchOperation);
	}

	/**
	 * Lists training rows that are not deleted and still have rowid 0, newest _ID first; if
	 * reading fails partway, the error is logged and the rows read so far are returned.
	 */
	public static ArrayList<TrainingData> getTrainingDataListUnConnected(Context context) {
		Cursor c = null;
		ArrayList<TrainingData> trainingDatas = new ArrayList<TrainingData>();
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_TRAIN.values().toArray(new String[] {});
			ContentResolver cr = context.getContentResolver();
			c = cr.query(TrainProvider.CONTENT_URI_TRAIN, projection,
					"rowid = '0' AND is_deleted = '0' ", null,
					"_ID DESC");

			while (c.moveToNext()) {
				TrainingData trainingData = createTrainingDataFromCursor(c);
				Log.d("SmartTraining", "trainingData.getId() " + trainingData.getId());
				trainingDatas.add(trainingData);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return trainingDatas;
	}

	/**
	 * Same mapping as getTrainingDataListUnConnected, but keeps every non-deleted row whatever its
	 * rowid.
	 */
	public static ArrayList<TrainingData> getTrainingDataList(Context context) {
		Cursor c = null;
		ArrayList<TrainingData> trainingDatas = new ArrayList<TrainingData>();
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_TRAIN.values().toArray(new String[] {});
			ContentResolver cr = context.getContentResolver();
			c = cr.query(TrainProvider.CONTENT_URI_TRAIN, projection,
					"is_deleted = '0' ", null, "_ID DESC");

			while (c.moveToNext()) {
				TrainingData trainingData = createTrainingDataFromCursor(c);
				trainingDatas.add(trainingData);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return trainingDatas;
	}

	/**
	 * Reads the training row at the cursor's current position by column name. A null map URL
	 * becomes an empty string, calories are read as an int and weight as a float, and the argument
	 * before rowid is always the literal 0 rather than a column value.
	 */
	private static TrainingData createTrainingDataFromCursor(Cursor c) {
		String mapUrl = "";
		if (c.getString(c.getColumnIndex(TrainColumns.MAP_URL)) != null) {
			mapUrl = c.getString(c.getColumnIndex(TrainColumns.MAP_URL));
		}
		TrainingData trainingData = new TrainingData(c.getInt(c.getColumnIndex(TrainColumns._ID)),
				c.getInt(c.getColumnIndex(TrainColumns._COUNT)), new Date(
						c.getLong(c.getColumnIndex(TrainColumns.START_TIME))), new Date(
						c.getLong(c.getColumnIndex(TrainColumns.END_TIME))),
				c.getInt(c.getColumnIndex(TrainColumns.COUNTS)),
				c.getString(c.getColumnIndex(TrainColumns.START_PLACE)),
				c.getString(c.getColumnIndex(TrainColumns.END_PLACE)),
				c.getInt(c.getColumnIndex(TrainColumns.DISTANCE)),
				c.getInt(c.getColumnIndex(TrainColumns.AVERAGE_SPEED)),
				c.getInt(c.getColumnIndex(TrainColumns.SEND_FLAG)),
				c.getLong(c.getColumnIndex(TrainColumns.TIME_SPAN)),
				c.getInt(c.getColumnIndex(TrainColumns.TRAIN_TYPE)),
				c.getInt(c.getColumnIndex(TrainColumns.CALORIES)),
				c.getFloat(c.getColumnIndex(TrainColumns.WEIGHT)),
				c.getInt(c.getColumnIndex(TrainColumns.STATUS)), mapUrl,
				c.getInt(c.getColumnIndex(TrainColumns.RALLY_ID)),
				c.getInt(c.getColumnIndex("con_flag")), 0,
				c.getInt(c.getColumnIndex("rowid")));
		return trainingData;
	}

	/**
	 * Returns the training row with the given _ID together with its locations from
	 * getLocationData. When the query does not match exactly one row, the thrown exception is
	 * caught and logged, and the TrainingData from the no-argument constructor is returned.
	 */
	public static TrainingData getTrainingData(Context context, int id) {
		Cursor c = null;
		TrainingData trainingData = new TrainingData();
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_TRAIN.values().toArray(new String[] {});
			ContentResolver cr = context.getContentResolver();
			String selection = "_ID = ?";
			String selectionArgs[] = { String.valueOf(id) };
			c = cr.query(TrainProvider.CONTENT_URI_TRAIN, projection, selection, selectionArgs,
					null);

			if (c.getCount() == 1) {
				c.moveToFirst();
				trainingData = createTrainingDataFromCursor(c);
				trainingData.locations = getLocationData(context, id);
			} else {
				throw new Exception("db error _ID " + id);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return trainingData;
	}

	/**
	 * Looks up the _ID of the training row whose rowid equals rowId; zero matches or several
	 * matches leave the result at -1.
	 */
	public static long getTrainIdByRowId(Context context, int rowId) {
		Cursor c = null;
		long id = -1;
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_TRAIN.values().toArray(new String[] {});
			String selection = "rowid = ?";
			String selectionArgs[] = { String.valueOf(rowId) };
			ContentResolver cr = context.getContentResolver();
			c = cr.query(TrainProvider.CONTENT_URI_TRAIN, projection, selection, selectionArgs,
					null);

			if (c.getCount() == 1) {
				c.moveToFirst();
				TrainingData trainingData = createTrainingDataFromCursor(c);
				id = trainingData.getId();
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	 * Replaces mValues with the update mapping and adds an update of uri; it returns this, so
	 * several calls can be chained on one instance.
	 */
	public DietDataOperations updateTraining(Uri uri, TrainingData trainingData) {
		mValues.clear();
		mValues = getContentValuesUpdateTraining(trainingData);
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
		return this;
	}

	/**
	 * Unlike the insert mapping, calories and weight are put as raw values, and map URL, rally id
	 * and is_deleted are not written, so an update leaves those columns as stored.
	 */
	public static ContentValues getContentValuesUpdateTraining(TrainingData data) {
		ContentValues cv = new ContentValues();
		cv.put(TrainColumns.START_TIME, data.getStartTime().getTime());
		cv.put(TrainColumns.END_TIME, data.getEndTime().getTime());
		cv.put(TrainColumns.COUNTS, data.getCounts());
		cv.put(TrainColumns.START_PLACE, data.getStartPlace());
		cv.put(TrainColumns.END_PLACE, data.getEndPlace());
		cv.put(TrainColumns.DISTANCE, data.getDistance());
		cv.put(TrainColumns.AVERAGE_SPEED, data.getAverageSpeed());
		cv.put(TrainColumns.SEND_FLAG, data.getSentFlag());
		cv.put(TrainColumns.TIME_SPAN, data.getTimeSpan());
		cv.put(TrainColumns.TRAIN_TYPE, data.getTrainingType());
		cv.put(TrainColumns.CALORIES, data.getCalories());
		cv.put(TrainColumns.WEIGHT, data.getWeight());
		cv.put(TrainColumns.STATUS, data.getStatus());
		cv.put("con_flag", data.getConFlag());
		cv.put("rowid", data.getRowId());
		return cv;
	}

	/**
	 * Reads the locations of one training in ascending _ID order; the id is used both in the path
	 * train URI/id/locations and in a train_id selection.
	 */
	public static ArrayList<LocationData> getLocationData(Context context, int trainingId) {
		Cursor c = null;
		ArrayList<LocationData> dataList = new ArrayList<LocationData>();
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_LOCATION.values().toArray(new String[] {});
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.parse(TrainProvider.CONTENT_URI_TRAIN + "/" + trainingId + "/"
					+ "locations");

			c = cr.query(uri, projection, LocationColumns.TRAIN_ID + " = '" + trainingId + "'",
					null, "_ID");

			while (c.moveToNext()) {
				LocationData data = new LocationData();
				data.setId(c.getInt(c.getColumnIndex(LocationColumns._ID)));
				data.setTrainId(c.getInt(c.getColumnIndex(LocationColumns.TRAIN_ID)));
				data.setTimeStamp(c.getLong(c.getColumnIndex(LocationColumns.TIMESTAMP)));
				data.setLatitude(c.getDouble(c.getColumnIndex(LocationColumns.LATITUDE)));
				data.setLongitude(c.getDouble(c.getColumnIndex(LocationColumns.LONGITUDE)));
				data.setAltitude(c.getDouble(c.getColumnIndex(LocationColumns.ALTITUDE)));
				data.setSpeed(c.getFloat(c.getColumnIndex(LocationColumns.SPEED)));
				data.setDistance(c.getInt(c.getColumnIndex(LocationColumns.DISTANCE)));
				data.setTrainType(c.getInt(c.getColumnIndex(LocationColumns.TRAIN_TYPE)));
				data.setHeartrate(c.getFloat(c.getColumnIndex(LocationColumns.HEARTRATE)));
				data.setCadence(c.getFloat(c.getColumnIndex(LocationColumns.CADENCE)));
				data.setConFlag(c.getInt(c.getColumnIndex("con_flag")));
				data.setParentRowId(c.getInt(c.getColumnIndex(LocationColumns.PARENT_ROWID)));

				dataList.add(data);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return dataList;
	}

	/**
	 * Adds an update that changes only con_flag and parent_rowid of the location at uri.
	 */
	public DietDataOperations updateLocation(Uri uri, LocationData location) {
		mValues.clear();
		mValues = getContentValuesUpdateLocation(location);
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
		return this;
	}

	public static ContentValues getContentValuesUpdateLocation(LocationData data) {
		ContentValues cv = new ContentValues();

		cv.put("con_flag", data.getConFlag());
		cv.put(LocationColumns.PARENT_ROWID, data.getParentRowId());
		return cv;
	}

	/**
	 * Same pattern as updateTraining, but it returns nothing, so it cannot be chained.
	 */
	public void updateRally(Uri uri, RallyData rallyData) {
		mValues.clear();
		mValues = getContentValuesUpdateRally(rallyData);
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
	}

	/**
	 * Start and end times are written only when nonzero, so a rally whose start Date is at epoch 0
	 * leaves the stored start_time unchanged; distance, status, rowid and con_flag are always
	 * written.
	 */
	public static ContentValues getContentValuesUpdateRally(RallyData rallyData) {
		ContentValues cv = new ContentValues();
		long st = rallyData.getStartTime().getTime();
		long et = rallyData.getEndTime().getTime();

		cv.put(RallyColumns.NOW_DISTANCE, rallyData.getNowDistance());
		if (st != 0) {
			cv.put(RallyColumns.START_TIME, st);
		}
		if (et != 0) {
			cv.put(RallyColumns.END_TIME, et);
		}
		cv.put(RallyColumns.STATUS, rallyData.getStatus());
		cv.put("rowid", rallyData.getRowId());
		cv.put("con_flag", rallyData.getConFlag());
		return cv;
	}

	/**
	 * Returns every rally row, unfiltered and in ascending _ID order, each wrapped in a RallyData
	 * that also receives the context.
	 */
	public static ArrayList<RallyData> getRallyList(Context context) {
		Cursor c = null;
		ArrayList<RallyData> rallyDatas = new ArrayList<RallyData>();
		try {
			String[] projection = TrainProvider.PROJECTION_MAP_RALLY.values().toArray(new String[] {});
			ContentResolver cr = context.getContentResolver();
			c = cr.query(TrainProvider.CONTENT_URI_RALLY, projection, null, null, "_ID");
			while (c.moveToNext()) {
				RallyData data = new RallyData(context, c.getLong(c
						.getColumnIndex(RallyColumns._ID)), c.getInt(c
						.getColumnIndex(RallyColumns.RALLY_ID)), c.getInt(c
						.getColumnIndex(RallyColumns.NOW_DISTANCE)), new Date(c.getLong(c
						.getColumnIndex(RallyColumns.START_TIME))), new Date(c.getLong(c
						.getColumnIndex(RallyColumns.END_TIME))), c.getInt(c
						.getColumnIndex(RallyColumns.STATUS)), c.getInt(c
						.getColumnIndex(RallyColumns.TRAIN_TYPE)), c.getInt(c
						.getColumnIndex("con_flag")),
						c.getInt(c.getColumnIndex("rowid")));

				rallyDatas.add(data);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rallyDatas;
	}

}
