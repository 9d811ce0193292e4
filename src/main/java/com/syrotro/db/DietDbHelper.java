/*
 * Keeps workout sessions, their GPS location samples and rally progress in a local SQLite
 * database, and builds or migrates the schema through SQLiteOpenHelper's onCreate and onUpgrade.
 * The data methods get a handle from the helper on each call and close it in a finally block, and
 * their writes run inside a transaction, so no connection is held between calls. Session rows link
 * to location rows through the location table's train_id column. They link to rally rows through
 * rally_id, which stays -1 until registerToRally adds a session's distance to the matching rally
 * rows. Deletion is mostly soft: is_deleted is set to 1 and con_flag to 0, and the three session
 * list queries filter on is_deleted.
 */
package com.syrotro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.common.IconToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * DietDbHelper
 * 
 * SQLiteOpenHelper class
 */
public class DietDbHelper extends SQLiteOpenHelper {

	private static final String TAG = DietDbHelper.class.getSimpleName();

	public static final String DATABASE_NAME = "diet.db";
	public static final String TRAIN_TABLE_NAME = "T_TRAIN";
	public static final String LOCATION_TABLE_NAME = "T_LOCATION";
	public static final String RALLY_TABLE_NAME = "T_RALLY";
	public static final String CHECKPOINT_TABLE_NAME = "T_CHECKPOINT";
	public static final String WEIGHT_TABLE_NAME = "T_WEIGHT";
	/**
	 * Passed to SQLiteOpenHelper. When it is higher than the stored version, the framework calls
	 * onUpgrade with the old number, so each schema change needs a matching "oldVersion <" block
	 * there as well as the change in onCreate.
	 */
	private static final int DATABASE_VERSION = 17;

	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Used by getRallyData to reach the context field when it builds a RallyData.
	 */
	private final DietDbHelper self = this;
	private Context context;

	/**
	 * Result codes of registerToRally. Before returning NONICKNAME, REGISTERED or NODISTANCE, it
	 * shows the user a toast explaining the refusal.
	 */
	public static final int RESULT_RALLY_SUCCESS = 0;
	public static final int RESULT_RALLY_FINISHED = 1;
	public static final int RESULT_RALLY_REGISTERED = 2;
	public static final int RESULT_RALLY_NODISTANCE = 3;
	public static final int RESULT_RALLY_NONICKNAME = 4;

	// Handle to a SQLiteDatabase
	private SQLiteDatabase wdb;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            context.
	 */
	public DietDbHelper(Context context) {
		// A null cursor factory selects the framework's default cursors. The version given here
		// decides whether onCreate or onUpgrade runs the first time a database is opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Kept so that getRallyData can pass it into each RallyData it builds.
		this.context = context;
	}

	/**
	 * Returns the wdb field without opening anything. The data methods do not use this field; each
	 * one calls getReadableDatabase or getWritableDatabase itself.
	 */
	public SQLiteDatabase getWdb() {
		return wdb;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The whole schema is built in one transaction. If any CREATE or seed statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls every table back. A column
		// named rowid is declared in the session and location tables, so in queries on those
		// tables that name means this ordinary column, not SQLite's internal row id.
		db.beginTransaction();
		try {
			//
			// T_TRAIN
			//
			db.execSQL("CREATE TABLE " + TRAIN_TABLE_NAME + " ("
			// 自動採番されるID
					+ " _id INTEGER PRIMARY KEY"
					// カウント
					+ ",_count INTEGER"
					// 開始日時
					+ ",start_time DATETIME"
					// 終了日時
					+ ", end_time DATETIME"
					// 歩数
					+ ", counts INTEGER"
					// 開始場所
					+ ", start_plaece TEXT"
					// 終了場所
					+ ", end_place TEXT"
					// 距離
					+ ", distance INTEGER"
					// 平均速度
					+ ", average_speed INTEGER"
					// Send Flag
					+ ", send_flag INTEGER"
					// 時間差
					+ ", time_span LONG"
					// Training Type
					+ ", train_type INTEGER DEFAULT '1'"
					// Calorie
					+ ",calories INTEGER DEFAULT '0'"
					// Weight(Calorie計算用)
					+ ",weight FLOAT DEFAULT '0'"
					// 1:training 2:pause 3:finish 4:confirm 99:running migjt
					// deleted
					+ ", status INTEGER DEFAULT '0'"
					// Map URL
					+ ", map_url TEXT"
					// Rally Id(-1:NOT REGISTERED)
					+ ", rally_id INTEGER DEFAULT '-1'"
					+ ", location_table_id INTEGER DEFAULT '0'"
					+ ", con_flag INTEGER DEFAULT '0'"
					+ ", is_deleted INTEGER DEFAULT '0'"
					+ ", rowid INTEGER DEFAULT '0'"
					+");");
			//
			// T_LOCATION
			//
			db.execSQL("CREATE TABLE " + LOCATION_TABLE_NAME + " ("
			// 自動採番されるID
					+ " _id INTEGER PRIMARY KEY"
					// Training Data ID
					+ ",train_id INTEGER"
					// カウント
					+ " ,_count INTEGER"
					// タイムスタンプ
					+ ",timestamp DATETIME"
					// 緯度
					+ ", latitude DOUBLE"
					// 経度
					+ ", longitude DOUBLE"
					// 高度
					+ ", altitude DOUBLE"
					// 速度
					+ ", speed FLOAT"
					// オドメーター値
					+ ", distance INTEGER"
					// 999:Manual
					+ ", train_type INTEGER DEFAULT '999'"
					// Heartrate
					+ ", heartrate FLOAT"
					// Cadence
					+ ", cadence FLOAT"
					+ ", con_flag INTEGER DEFAULT '0'"
					+ ", is_deleted INTEGER DEFAULT '0'"
					+ ", parent_rowid INTEGER DEFAULT '0'"
					+ ", rowid INTEGER DEFAULT '0'"
					+ ");");

			// RALLY Table
			createRallyTable(db);
			// Seeds rally ids 0 through 6. On the empty table, each call inserts one row per train
			// type from -1 to 5, so a new database starts with 7 × 7 = 49 rally rows, each with
			// status 0 and now_distance 0.
			alterInsertRallyRecord(db, 0);
			alterInsertRallyRecord(db, 1);
			alterInsertRallyRecord(db, 2);
			alterInsertRallyRecord(db, 3);
			alterInsertRallyRecord(db, 4);
			alterInsertRallyRecord(db, 5);
			alterInsertRallyRecord(db, 6);

			// Only reached if every statement above succeeded. On an exception, the catch below
			// only logs, so endTransaction discards the partial schema.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The "oldVersion < n" blocks are not exclusive and run in ascending order. A database at
		// version 5, for example, runs every block from 6 up to 17 inside this single transaction.
		// A failure that escapes a block's own try skips setTransactionSuccessful, so the whole
		// upgrade is rolled back.
		db.beginTransaction();
		try {
			// Versions 1 and earlier lack the training-type and calorie columns. Existing rows get
			// the defaults 1 and 0.
			if (oldVersion < 2) {
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN train_type INTEGER DEFAULT '1' ");
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN calories INTEGER DEFAULT '0' ");
			}

			if (oldVersion < 3) {
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN weight FLOAT DEFAULT '0' ");
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN status INTEGER DEFAULT '0' ");
			}

			// Existing location rows get train_type 999, which the column comment in onCreate
			// marks as manual.
			if (oldVersion < 4) {
				db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN train_type INTEGER DEFAULT '999' ");
			}

			if (oldVersion < 5) {
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN map_url TEXT ");
			}

			// rally_id defaults to -1, the value registerToRally treats as not yet registered. The
			// rally table is created here and seeded only for rally 0.
			if (oldVersion < 6) {
				db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN rally_id INTEGER DEFAULT '-1' ");
				createRallyTable(db);
				alterInsertRallyRecord(db, 0);
			}

			// Versions 7 to 9 add rallies 1 to 5. alterInsertRallyRecord inserts nothing for a
			// rally that already has 7 or more rows.
			if (oldVersion < 7) {
				alterInsertRallyRecord(db, 1);
				alterInsertRallyRecord(db, 2);
			}

			if (oldVersion < 8) {
				alterInsertRallyRecord(db, 3);
			}

			if (oldVersion < 9) {
				alterInsertRallyRecord(db, 4);
				alterInsertRallyRecord(db, 5);
			}

			// createRallyTable already declares train_type, so when the table was created by the
			// version 6 block in this same run, this ALTER throws. The catch logs the failure so
			// the upgrade can go on. Rallies 0 to 5 are then topped up to their per-train-type
			// rows.
			if (oldVersion < 11) {
				try {
					db.execSQL(" ALTER TABLE " + RALLY_TABLE_NAME + " ADD COLUMN train_type INTEGER DEFAULT '-1' ");
				} catch(Exception e) {
					Log.w("SmartTraining", "Fail upgrade " + RALLY_TABLE_NAME + " ADD COLUMN train_type INTEGER DEFAULT -1");
				}
				alterInsertRallyRecord(db, 0);
				alterInsertRallyRecord(db, 1);
				alterInsertRallyRecord(db, 2);
				alterInsertRallyRecord(db, 3);
				alterInsertRallyRecord(db, 4);
				alterInsertRallyRecord(db, 5);
			}

			// Rally 6 is first seeded at version 12.
			if (oldVersion < 12) {
				alterInsertRallyRecord(db, 6);
			}

			// Each column addition has its own try, so an existing heartrate or cadence column is
			// logged and does not stop the later blocks.
			if (oldVersion < 13) {
				try {
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN heartrate FLOAT ");
				} catch(Exception e) {
					Log.w("SmartTraining", "13 upgrade fail");
				}
			}

			if (oldVersion < 14) {
				try {
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN cadence FLOAT ");
				} catch(Exception e) {
					Log.w("SmartTraining", "14 upgrade fail");
				}
			}

			// Duplicate rally rows left by earlier seeding are removed before the sync columns are
			// added. Each table's ALTERs have their own try, so a failure on one table does not
			// prevent the others from being altered. Within one try, however, a failing first
			// ALTER skips the statements after it.
			if (oldVersion < 15) {
				deleteUnnecessaryRallyRecord(db);

				try {
					db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN location_table_id INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN con_flag INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN is_deleted INTEGER DEFAULT '0' ");
				} catch(Exception e) {
					Log.w("SmartTraining", "Fail to upgrade train table");
				}

				try {
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN con_flag INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN is_deleted INTEGER DEFAULT '0' ");
				} catch(Exception e) {
					Log.w("SmartTraining", "Fail to upgrade location table");
				}

				try {
					db.execSQL(" ALTER TABLE " + RALLY_TABLE_NAME + " ADD COLUMN con_flag INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + RALLY_TABLE_NAME + " ADD COLUMN rowid INTEGER DEFAULT '0' ");
				} catch(Exception e) {
					Log.w("SmartTraining", "Fail to upgrade rally table");
				}
			}

			// Adds the row-id columns, then resets every sync marker to 0 in all three tables.
			// After this, every existing non-deleted session matches the con_flag < '1' filter of
			// getTrainingDataListUnConnected. Because the ALTERs and the reset share one try, a
			// failing ALTER also skips initializeSyncStatus.
			if (oldVersion < 17) {
				try {
					db.execSQL(" ALTER TABLE " + TRAIN_TABLE_NAME + " ADD COLUMN rowid INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN rowid INTEGER DEFAULT '0' ");
					db.execSQL(" ALTER TABLE " + LOCATION_TABLE_NAME + " ADD COLUMN parent_rowid INTEGER DEFAULT '0' ");
					initializeSyncStatus(db);
				} catch (Exception e) {
					Log.w("SmartTraining", "Fail to upgrade table");
				}
			}

			// Commits every block above. Reaching this line requires that no exception escaped the
			// per-block catches.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Get Training Data list not returning location list.
	 * 
	 * @param offset
	 * @param limit
	 * @return Training Data list.
	 */
	public ArrayList<TrainingData> getTrainingDataList(int offset, int limit) {
		// Returns one page of non-deleted sessions without their locations. Nothing is thrown to
		// the caller: on an error, the exception is logged and the rows read so far are returned.
		ArrayList<TrainingData> data = new ArrayList<TrainingData>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			// start_time holds epoch milliseconds written by insertTraining, so descending order
			// puts the newest session first. For example, offset 20 with limit 10 returns the 21st
			// to 30th newest sessions.
			c = db.rawQuery("select * from " + TRAIN_TABLE_NAME + " where is_deleted = '0' order by start_time desc limit " + limit + " offset " + offset, null);
			while (c.moveToNext()) {
				// Built inline rather than through createTrainingDataFromCursor, so a NULL map_url
				// reaches the object as null here, while the helper would turn it into an empty
				// string.
				TrainingData trainingData = new TrainingData(c.getInt(c.getColumnIndex("_id")), 
						c.getInt(c.getColumnIndex("_count")), 
						new Date(c.getLong(c.getColumnIndex("start_time"))), 
						new Date(c.getLong(c.getColumnIndex("end_time"))), 
						c.getInt(c.getColumnIndex("counts")), 
						c.getString(c.getColumnIndex("start_plaece")), 
						c.getString(c.getColumnIndex("end_place")), 
						c.getInt(c.getColumnIndex("distance")), 
						c.getInt(c.getColumnIndex("average_speed")), 
						c.getInt(c.getColumnIndex("send_flag")), 
						c.getLong(c.getColumnIndex("time_span")), 
						c.getInt(c.getColumnIndex("train_type")), 
						c.getInt(c.getColumnIndex("calories")), 
						c.getFloat(c.getColumnIndex("weight")), 
						c.getInt(c.getColumnIndex("status")), 
						c.getString(c.getColumnIndex("map_url")), 
						c.getInt(c.getColumnIndex("rally_id")), 
						c.getInt(c.getColumnIndex("con_flag")), 
						c.getInt(c.getColumnIndex("is_deleted")), 
						c.getInt(c.getColumnIndex("rowid")));
				data.add(trainingData);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return data;
	}

	/**
	 * Returns every session flagged by updateTrainingToDelete or updateTrainingToDeleteAll, with
	 * no ORDER BY and without locations. map_url is passed through as stored.
	 */
	public ArrayList<TrainingData> getTrainingDataListDeleted() {
		ArrayList<TrainingData> data = new ArrayList<TrainingData>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			c = db.rawQuery("select * from " + TRAIN_TABLE_NAME + " where is_deleted = '1'", null);
			while (c.moveToNext()) {
				TrainingData trainingData = new TrainingData(c.getInt(c.getColumnIndex("_id")), 
						c.getInt(c.getColumnIndex("_count")), 
						new Date(c.getLong(c.getColumnIndex("start_time"))), 
						new Date(c.getLong(c.getColumnIndex("end_time"))), 
						c.getInt(c.getColumnIndex("counts")), 
						c.getString(c.getColumnIndex("start_plaece")), 
						c.getString(c.getColumnIndex("end_place")), 
						c.getInt(c.getColumnIndex("distance")), 
						c.getInt(c.getColumnIndex("average_speed")), 
						c.getInt(c.getColumnIndex("send_flag")), 
						c.getLong(c.getColumnIndex("time_span")), 
						c.getInt(c.getColumnIndex("train_type")), 
						c.getInt(c.getColumnIndex("calories")), 
						c.getFloat(c.getColumnIndex("weight")), 
						c.getInt(c.getColumnIndex("status")), 
						c.getString(c.getColumnIndex("map_url")), 
						c.getInt(c.getColumnIndex("rally_id")), 
						c.getInt(c.getColumnIndex("con_flag")), 
						c.getInt(c.getColumnIndex("is_deleted")), 
						c.getInt(c.getColumnIndex("rowid")));
				data.add(trainingData);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return data;
	}

	/**
	 * Lists non-deleted sessions whose con_flag is below 1, highest _id first, using the shared
	 * cursor mapper. Errors are logged, and whatever rows were read so far are returned.
	 */
	public ArrayList<TrainingData> getTrainingDataListUnConnected() {
		ArrayList<TrainingData> data = new ArrayList<TrainingData>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TRAIN_TABLE_NAME);

			// Despite its name, this array is the column projection for the query, not the
			// selection arguments.
			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "con_flag < '1' AND is_deleted = '0'", null, null, null, "_ID DESC", null);
			while (c.moveToNext()) {
				TrainingData trainingData = createTrainingDataFromCursor(c);
				data.add(trainingData);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return data;
	}

	/**
	 * Maps the current row of a T_TRAIN cursor to a TrainingData. The cursor must already be on a
	 * row and must include every column read here. A NULL map_url becomes an empty string. The
	 * time columns are read as epoch milliseconds, so a NULL start_time or end_time becomes
	 * Date(0).
	 */
	private TrainingData createTrainingDataFromCursor(Cursor c) {
		String mapUrl = "";
		if(c.getString(c.getColumnIndex("map_url")) != null) {
			mapUrl = c.getString(c.getColumnIndex("map_url"));
		}

		TrainingData trainingData = new TrainingData(c.getInt(c.getColumnIndex("_id")), 
				c.getInt(c.getColumnIndex("_count")), 
				new Date(c.getLong(c.getColumnIndex("start_time"))), 
				new Date(c.getLong(c.getColumnIndex("end_time"))), 
				c.getInt(c.getColumnIndex("counts")), 
				c.getString(c.getColumnIndex("start_plaece")), 
				c.getString(c.getColumnIndex("end_place")), 
				c.getInt(c.getColumnIndex("distance")), 
				c.getInt(c.getColumnIndex("average_speed")), 
				c.getInt(c.getColumnIndex("send_flag")), 
				c.getLong(c.getColumnIndex("time_span")), 
				c.getInt(c.getColumnIndex("train_type")), 
				c.getInt(c.getColumnIndex("calories")), 
				c.getFloat(c.getColumnIndex("weight")), 
				c.getInt(c.getColumnIndex("status")), 
				mapUrl, 
				c.getInt(c.getColumnIndex("rally_id")), 
				c.getInt(c.getColumnIndex("con_flag")), 
				c.getInt(c.getColumnIndex("is_deleted")), 
				c.getInt(c.getColumnIndex("rowid")));

		return trainingData;
	}

	/**
	 * Get Specify Training Data, include location list. Param 'id' is Training
	 * Id.
	 * 
	 * @param id
	 * @return Training Data.
	 */
	public TrainingData getTrainingData(int id) {
		// Never returns null. A missing id yields a TrainingData from the no-argument constructor,
		// which callers such as registerToRally then check like a stored row.
		TrainingData traningData = getTrainingDataOrNull(id);
		if (traningData == null) {
			traningData = new TrainingData();
		}
		return traningData;
	}

	/**
	 * Unlike most readers here, this method has no catch block. A database error reaches the
	 * caller after the finally block has closed the cursor and the handle. For a missing id it
	 * returns null.
	 */
	public TrainingData getTrainingDataOrNull(int id) {
		TrainingData traningData = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TRAIN_TABLE_NAME);

			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "_ID = '" + id + "'", null, null, null, null);
			// Only an exact single match is used. The location list is attached from
			// getLocationData, which opens and closes its own handle.
			if (c.getCount() == 1) {
				c.moveToFirst();
				traningData = createTrainingDataFromCursor(c);
				traningData.locations = getLocationData(id);
			}
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return traningData;
	}

	/**
	 * Get Training Data included latest data according to the status..
	 * 
	 * @return Training Data.
	 */
	public TrainingData getStatus() {
		// Returns the newest session (highest _id) whose status is 1 or 2, the training and pause
		// values in the T_TRAIN column comment. Returns null when there is none. Soft-deleted rows
		// are not filtered out here.
		TrainingData data = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TRAIN_TABLE_NAME);

			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "status = '1' OR status = '2' ", null, null, null, "_ID DESC");
			if (c.getCount() > 0) {
				c.moveToFirst();
				data = createTrainingDataFromCursor(c);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return data;
	}

	/**
	 * Returns the session's location with the highest _id, or null when the session has no
	 * locations or the query fails. The limit "1" has SQLite return at most that one row.
	 */
	public LocationData getLastLocation(int trainingId) {
		LocationData data = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(LOCATION_TABLE_NAME);

			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "train_id = '" + trainingId + "'", null, null, null, "_ID DESC", "1");
			if (c.getCount() > 0) {
				c.moveToFirst();
				data = createLocationDataFromCursor(c);
			}
			c.close();
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return data;
	}

	/**
	 * Returns up to maxNum locations of a session in reverse recording order. With 12 stored
	 * points and maxNum 5, the list holds points 12, 11, 10, 9 and 8.
	 */
	public List<LocationData> getRecentLocation(int id, int maxNum) {
		List<LocationData> list = new ArrayList<LocationData>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(LOCATION_TABLE_NAME);

			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "train_id = '" + id + "'", null, null, null, "_ID DESC", String.valueOf(maxNum));
			while (c.moveToNext()) {
				LocationData data = createLocationDataFromCursor(c);
				list.add(data);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return list;
	}

	/**
	 * Shared by getLastLocation and getRecentLocation. Unlike the setter-based mapping in
	 * getLocationData, it also reads is_deleted, parent_rowid and rowid.
	 */
	private LocationData createLocationDataFromCursor(Cursor c) {
		LocationData data = new LocationData(c.getInt(c.getColumnIndex("_id")),
				c.getInt(c.getColumnIndex("train_id")),
				c.getInt(c.getColumnIndex("_count")),
				c.getLong(c.getColumnIndex("timestamp")),
				c.getDouble(c.getColumnIndex("latitude")),
				c.getDouble(c.getColumnIndex("longitude")),
				c.getDouble(c.getColumnIndex("altitude")),
				c.getFloat(c.getColumnIndex("speed")),
				c.getInt(c.getColumnIndex("distance")), 
				c.getInt(c.getColumnIndex("train_type")), 
				c.getFloat(c.getColumnIndex("heartrate")), 
				c.getFloat(c.getColumnIndex("cadence")), 
				c.getInt(c.getColumnIndex("con_flag")), 
				c.getInt(c.getColumnIndex("is_deleted")), 
				c.getInt(c.getColumnIndex("parent_rowid")), 
				c.getInt(c.getColumnIndex("rowid"))
		);
		return data;
	}

	/**
	 * Returns the highest session _id, or 0.
	 */
	public int getMaxIdFromDb() {
		int maxid = 0;

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TRAIN_TABLE_NAME);

			String[] selectionArgs = { "max(_ID) maxid" };
			c = qb.query(db, selectionArgs, null, null, null, null, null);
			// An aggregate with no GROUP BY yields exactly one row, which is NULL on an empty
			// table. getInt reads that NULL as 0, so an empty table gives 0.
			if (c.getCount() == 1) {
				c.moveToFirst();
				maxid = c.getInt(0);
			} else {
				maxid = 0;
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return maxid;
	}

	/**
	 * Insert of Training Data, include insert of location list.
	 * 
	 * @param trainingData
	 *            Training Data. Param 'trainingData' is Training Data to
	 *            register.
	 * 
	 * @return Training Id.
	 */
	public int insertTraining(TrainingData trainingData) {
		// Stores a session and all of its locations in one transaction, so a failure stores
		// neither. The new session id becomes each location's train_id and is returned. Exceptions
		// are not caught: the finally block ends the transaction, rolling back unless it was
		// marked successful, and then closes the handle.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put("start_time", trainingData.getStartTime().getTime());
			cv.put("end_time", trainingData.getEndTime().getTime());
			cv.put("counts", trainingData.getCounts());
			cv.put("start_plaece", trainingData.getStartPlace());
			cv.put("end_place", trainingData.getEndPlace());
			cv.put("distance", trainingData.getDistance());
			cv.put("average_speed", trainingData.getAverageSpeed());
			cv.put("send_flag", trainingData.getSentFlag());
			cv.put("time_span", trainingData.getTimeSpan());
			cv.put("train_type", trainingData.getTrainingType());
			cv.put("calories", trainingData.getCalories());
			cv.put("weight", trainingData.getWeight());
			cv.put("status", trainingData.getStatus());
			cv.put("map_url", trainingData.getMapUrl());
			cv.put("is_deleted", trainingData.isDeleted());
			cv.put("rally_id", trainingData.getRallyId());
			cv.put("con_flag", trainingData.getConFlag());
			cv.put("rowid", trainingData.getRowId());

			// _id is not put, so the INTEGER PRIMARY KEY gets the next id. insert returns it as a
			// long, which is narrowed to int here.
			int id = (int) db.insert(TRAIN_TABLE_NAME, null, cv);

			for (int i = 0; i < trainingData.getLocations().size(); i++) {
				LocationData loc = trainingData.getLocations().get(i);
				ContentValues cv2 = new ContentValues();
				// Each location gets _count and parent_rowid, but is_deleted and rowid are not
				// put, so they take their column default 0.
				cv2.put("_count", loc.get_count());
				cv2.put("train_id", id);
				cv2.put("timestamp", loc.getTimeStamp());
				cv2.put("latitude", loc.getLatitude());
				cv2.put("longitude", loc.getLongitude());
				cv2.put("altitude", loc.getAltitude());
				cv2.put("speed", loc.getSpeed());
				cv2.put("distance", loc.getDistance());
				cv2.put("train_type", loc.getTrainType());
				cv2.put("heartrate", loc.getHeartrate());
				cv2.put("cadence", loc.getCadence());
				cv2.put("con_flag", loc.getConFlag());
				cv2.put("parent_rowid", loc.getParentRowId());
				db.insert(LOCATION_TABLE_NAME, null, cv2);
			}

			db.setTransactionSuccessful();

			// Returning inside try still runs the finally block, which commits the transaction
			// marked successful above and closes the handle.
			return id;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Update Training Data.
	 * 
	 * @param trainingData
	 *            Training Data to update.
	 */
	public void updateTraining(TrainingData trainingData) {
		// Rewrites the stored fields of the row whose _id equals getId(). It leaves is_deleted and
		// the session's location rows untouched.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put("start_time", trainingData.getStartTime().getTime());
			cv.put("end_time", trainingData.getEndTime().getTime());
			cv.put("counts", trainingData.getCounts());
			cv.put("start_plaece", trainingData.getStartPlace());
			cv.put("end_place", trainingData.getEndPlace());
			cv.put("distance", trainingData.getDistance());
			cv.put("average_speed", trainingData.getAverageSpeed());
			cv.put("send_flag", trainingData.getSentFlag());
			cv.put("time_span", trainingData.getTimeSpan());
			cv.put("train_type", trainingData.getTrainingType());
			// Calories pass through CommonDefine.DF0.format, so the value stored is the formatted
			// string rather than the raw number used by insertTraining.
			cv.put("calories", CommonDefine.DF0.format(trainingData.getCalories()));
			cv.put("rally_id", trainingData.getRallyId());
			cv.put("map_url", trainingData.getMapUrl());
			cv.put("weight", trainingData.getWeight());
			cv.put("status", trainingData.getStatus());
			cv.put("con_flag", trainingData.getConFlag());
			cv.put("rowid", trainingData.getRowId());

			db.update(TRAIN_TABLE_NAME, cv, "_ID = " + trainingData.getId(), null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Changes only map_url on the row with this _id; every other column keeps its value.
	 */
	public void updateTrainingMapUrl(int id, String url) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put("map_url", url);

			db.update(TRAIN_TABLE_NAME, cv, "_ID = " + id, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Delete Training Data.
	 * 
	 * @param id
	 *            Id of the Training Data to delete.
	 */
	public void deleteTraining(int id) {
		// Hard delete. The session's locations are removed before the session row, both in one
		// transaction, so neither is left without the other.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			db.delete(LOCATION_TABLE_NAME, "train_id = " + id, null);
			db.delete(TRAIN_TABLE_NAME, "_ID = " + id, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Soft delete. The session and its locations get is_deleted 1 and con_flag 0.
	 * getTrainingDataList then stops returning the session, and getTrainingDataListDeleted starts
	 * returning it. The rows stay in the tables.
	 */
	public void updateTrainingToDelete(int id) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// Train
			ContentValues cv = new ContentValues();
			cv.put("is_deleted", 1);
			cv.put("con_flag", 0);
			db.update(TRAIN_TABLE_NAME, cv, "_ID = " + id, null);
			// Location
			cv.clear();
			// The same ContentValues is cleared and refilled with identical values for the
			// location update.
			cv.put("is_deleted", 1);
			cv.put("con_flag", 0);
			db.update(LOCATION_TABLE_NAME, cv, "train_id = " + id, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Removes every session and location row in one transaction. Rally rows and their accumulated
	 * distances stay as they are.
	 */
	public void deleteTrainingAll() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			db.delete(LOCATION_TABLE_NAME, null, null);
			db.delete(TRAIN_TABLE_NAME, null, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Soft-deletes every session and every location, with no WHERE clause, in one transaction.
	 */
	public void updateTrainingToDeleteAll() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// Train
			ContentValues cv = new ContentValues();
			cv.put("is_deleted", 1);
			cv.put("con_flag", 0);
			db.update(TRAIN_TABLE_NAME, cv, null, null);
			// Location
			cv.clear();
			cv.put("is_deleted", 1);
			cv.put("con_flag", 0);
			db.update(LOCATION_TABLE_NAME, cv, null, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Get Location list for specify Training Data.
	 * 
	 * @param trainingDataId
	 *            Param 'trainingDataId' is Training Data Id.
	 * 
	 * @return Location list.
	 */
	public ArrayList<LocationData> getLocationData(int trainingDataId) {
		// Loads all of a session's locations in _id order, which is recording order, using a bound
		// "?" argument. There is no is_deleted filter, so soft-deleted points are included. The
		// setters fill neither train_id, is_deleted nor rowid.
		ArrayList<LocationData> data = new ArrayList<LocationData>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(LOCATION_TABLE_NAME);

			String[] selectionArgs = { "*" };
			String[] selectionArgs2 = new String[] { String.valueOf(trainingDataId) };
			c = qb.query(db, selectionArgs, "train_id = ?", selectionArgs2, null, null, "_ID");

			while (c.moveToNext()) {
				LocationData locationData = new LocationData();
				locationData.setId(c.getLong(c.getColumnIndex("_id")));
				locationData.set_count(c.getInt(c.getColumnIndex("_count")));
				locationData.setTimeStamp(c.getLong(c.getColumnIndex("timestamp")));
				locationData.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
				locationData.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
				locationData.setAltitude(c.getDouble(c.getColumnIndex("altitude")));
				locationData.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				locationData.setDistance(c.getInt(c.getColumnIndex("distance")));
				locationData.setTrainType(c.getInt(c.getColumnIndex("train_type")));
				locationData.setHeartrate(c.getFloat(c.getColumnIndex("heartrate")));
				locationData.setCadence(c.getFloat(c.getColumnIndex("cadence")));
				locationData.setConFlag(c.getInt(c.getColumnIndex("con_flag")));
				locationData.setParentRowId(c.getInt(c.getColumnIndex("parent_rowid")));
				data.add(locationData);
			}
			c.close();
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return data;
	}

	/**
	 * Insert of Location Data.
	 * 
	 * @param loc
	 *            Location Data to insert.
	 * @param trainingDataId
	 *            Training Data Id.
	 * @return Training Data Id.
	 */
	public long insertLocation(LocationData loc, int trainingDataId) {
		// Appends one location row to the given session in its own transaction. It returns the
		// session id it was given, not the new location row id. _count, parent_rowid, is_deleted
		// and rowid are not put, so they take their column defaults; _count has none and stays
		// NULL.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put("train_id", trainingDataId);
			cv.put("timestamp", loc.getTimeStamp());
			cv.put("latitude", loc.getLatitude());
			cv.put("longitude", loc.getLongitude());
			cv.put("altitude", loc.getAltitude());
			cv.put("speed", loc.getSpeed());
			cv.put("distance", loc.getDistance());
			cv.put("train_type", loc.getTrainType());
			cv.put("heartrate", loc.getHeartrate());
			cv.put("cadence", loc.getCadence());
			cv.put("con_flag", loc.getConFlag());
			db.insert(LOCATION_TABLE_NAME, null, cv);

			db.setTransactionSuccessful();

			return trainingDataId;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Generic update on the session table with caller-supplied values and WHERE. "?" placeholders
	 * are bound from whereArgs, and the number of rows changed is returned.
	 */
	public int updateTrainingData(ContentValues value, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			int rows = db.update(TRAIN_TABLE_NAME, value, whereClause, whereArgs);

			db.setTransactionSuccessful();

			return rows;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Location-table counterpart of updateTrainingData, returning the number of rows changed.
	 */
	public int updateLocation(ContentValues value, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			int rows = db.update(LOCATION_TABLE_NAME, value, whereClause, whereArgs);

			db.setTransactionSuccessful();

			return rows;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	// ///////////////////////////////////////////////////////////
	// Rally
	// ///////////////////////////////////////////////////////////

	private void createRallyTable(SQLiteDatabase db) {
		// Shared by onCreate and the version 6 upgrade. A column added here therefore also needs
		// an ALTER block in onUpgrade for databases created earlier. Rows are seeded as one per
		// rally_id and train_type pair, and the train_type -1 row holds the total across all
		// types.
		db.execSQL("CREATE TABLE " + RALLY_TABLE_NAME + " ("
				+ " _id INTEGER PRIMARY KEY"
				+ ",rally_id INTEGER"
				+ ", status INTEGER DEFAULT '0'"
				+ ", now_distance LONG DEFAULT '0'"
				+ ", start_time DATETIME"
				+ ", end_time DATETIME"
				+ ", train_type INTEGER DEFAULT '-1'"
				+ ", con_flag INTEGER DEFAULT '0'"
				+ ", rowid INTEGER DEFAULT '0'"
				+");");
	}

	/**
	 * Keeps the lowest-_id row for each rally_id:train_type key and deletes the rest. Because rows
	 * are scanned in _id order, the first row seen for a key survives. For example, rows 3, 10 and
	 * 17 all keyed "0:-1" leave only row 3.
	 */
	private void deleteUnnecessaryRallyRecord(SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(RALLY_TABLE_NAME);

		String[] selectionArgs = { "*" };
		Cursor c = qb.query(db, selectionArgs, null, null, null, null, "_ID");

		HashMap<String, Long> recordMap = new HashMap<String, Long>();
		while(c.moveToNext()) {
			long _id = c.getLong(c.getColumnIndex("_id"));
			int rallyIdFromDb = c.getInt(c.getColumnIndex("rally_id"));
			int trainTypeFromDb = c.getInt(c.getColumnIndex("train_type"));
			String key = getRallyRecordKey(rallyIdFromDb, trainTypeFromDb);
			if(!recordMap.containsKey(key)) {
				recordMap.put(key, _id);  
			} else {
				db.delete(RALLY_TABLE_NAME, "_id = " + _id, null);
			}
		}
		c.close();
	}

	/**
	 * Resets con_flag and the row-id columns to 0 on every row of all three tables. It runs inside
	 * the onUpgrade transaction, right after those columns are added.
	 */
	private void initializeSyncStatus(SQLiteDatabase db) {
		ContentValues cv0 = new ContentValues();
		cv0.put("rowid", 0);
		cv0.put("con_flag", 0);
		db.update(TRAIN_TABLE_NAME, cv0, null, null);

		ContentValues cv1 = new ContentValues();
		cv1.put("con_flag", 0);
		cv1.put("parent_rowid", 0);
		db.update(LOCATION_TABLE_NAME, cv1, null, null);

		ContentValues cv2 = new ContentValues();
		cv2.put("con_flag", 0);
		cv2.put("rowid", 0);
		db.update(RALLY_TABLE_NAME, cv2, null, null);
	}

	/**
	 * Builds the duplicate-detection key; for example, rally 2 with train type -1 gives "2:-1".
	 */
	private String getRallyRecordKey(int rallyId, int trainType) {
		return rallyId + ":" + trainType;
	}

	/**
	 * Adds rally rows for train types -1 to 5 and returns how many inserts were issued. The check
	 * only compares the rally's row count with 7. With fewer rows, all seven types are inserted
	 * regardless of which already exist, so a rally with 2 rows ends with 9. With 7 or more,
	 * nothing is inserted.
	 */
	private long alterInsertRallyRecord(SQLiteDatabase db, int rallyId) {
		long rec = 0;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(RALLY_TABLE_NAME);

		String[] selectionArgs = { "*" };
		Cursor c = qb.query(db, selectionArgs, "rally_id = '" + rallyId + "'", null, null, null, "_ID");

		// One record per train type, from -1 to 5
		int numRecord = 0;
		// Counts the train types -1 through 5 with the same bounds as the insert loop below, which
		// gives 7.
		for(int trainType = -1; trainType < 6; trainType++) {
			numRecord++;
		}

		if(c.getCount() < numRecord) {
			for(int trainType = -1; trainType < 6; trainType++) {
				try {
					ContentValues cv = new ContentValues();
					cv.put("rally_id", rallyId);
					cv.put("train_type", trainType);
		
					db.insert(RALLY_TABLE_NAME, null, cv);
					rec += 1;
				} catch(Exception e) {
					Log.w("SmartTraining", "already exist : " + rallyId + ", " + trainType);
				}
			}
		}
		c.close();

		return rec;
	}

	/**
	 * Returns the lowest-_id row for the rally and train type, or null when no row matches or the
	 * query fails. Returning from inside the try still runs the finally block, which closes the
	 * cursor and handle.
	 */
	public RallyData getRallyData(int id, int trainType) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(RALLY_TABLE_NAME);

			String[] selectionArgs = { "*" };
			c = qb.query(db, selectionArgs, "rally_id = '" + id + "' and train_type = '" + trainType + "' ", null, null, null, "_ID");

			if(c.moveToNext()) {
				return new RallyData(self.context,
						c.getLong(c.getColumnIndex("_id")),
						c.getInt(c.getColumnIndex("rally_id")),
						c.getInt(c.getColumnIndex("now_distance")),
						new Date(c.getLong(c.getColumnIndex("start_time"))), 
						new Date(c.getLong(c.getColumnIndex("end_time"))), 
						c.getInt(c.getColumnIndex("status")),
						c.getInt(c.getColumnIndex("train_type")),
						c.getInt(c.getColumnIndex("con_flag")),
						c.getInt(c.getColumnIndex("rowid")));
			}
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return null;
	}

	/**
	 * Runs three checks in order: nickname, existing registration, then zero distance. Each
	 * refusal shows a toast and returns its code before any rally row changes. Once past the
	 * checks, it adds the session's distance to the rally and returns RESULT_RALLY_SUCCESS.
	 */
	public int registerToRally(Context context, int rallyId, int trainingDataId) {
		// Nickname check
		GeneralSettings settings = GeneralSettings.getInstance(context);
		// An empty nickname stops registration before any database access.
		if(settings.getRallyUserName().equals("")) {
			IconToast toast = new IconToast(context);
			toast.showToast(R.drawable.rally_off, R.string.message_no_nickname, Toast.LENGTH_LONG);
			return RESULT_RALLY_NONICKNAME;
		}

		TrainingData trainingData = getTrainingData(trainingDataId);

		// -1 is the rally_id column default, meaning the session is not yet in any rally.
		if(trainingData.getRallyId() != -1) {
			IconToast toast = new IconToast(context);
			toast.showToast(R.drawable.rally_off, context.getResources().getString(R.string.message_result_rally_registered), Toast.LENGTH_LONG);
			return RESULT_RALLY_REGISTERED;
		}

		if(trainingData.getDistance() == 0) {
			IconToast toast = new IconToast(context);
			toast.showToast(R.drawable.rally_off, context.getResources().getString(R.string.message_result_rally_nodistance), Toast.LENGTH_LONG);
			return RESULT_RALLY_NODISTANCE;
		}

		// Register to the record for all train types (-1) first,
		// then to the record of this training's type.
		registerToRallyPrivate(context, rallyId, trainingDataId, -1, trainingData);
		// The same distance is added twice: once to the train_type -1 row, which sums all
		// sessions, and once to the row of this session's own type. Both calls write the same
		// rally_id to the session row.
		int result = registerToRallyPrivate(context, rallyId, trainingDataId, trainingData.getTrainingType(), trainingData);
		if(result == RESULT_RALLY_SUCCESS) {
			IconToast toast = new IconToast(context);
			toast.showToast(R.drawable.rally_on, context.getResources().getString(R.string.message_register_rally) + "\n" + RallyData.getRallyNameByRallyId(context, rallyId), Toast.LENGTH_LONG);
			return RESULT_RALLY_SUCCESS;
		}

		return RESULT_RALLY_SUCCESS;
	}

	/**
	 * A rally row for this rallyId and trainType must exist. The seeding in onCreate and onUpgrade
	 * provides rows for rally ids 0 to 6 and train types -1 to 5. The row is read through
	 * getRallyData with its own handle, then the session and rally updates share one transaction.
	 */
	private int registerToRallyPrivate(Context context, int rallyId, int trainingDataId, int trainType, TrainingData trainingData) {
		RallyData rallyData = getRallyData(rallyId, trainType);
		int distanceFromTrain = trainingData.getDistance();
		// The new distance is capped at the rally total. For example, with a total of 10000, a
		// current 9500 and a session of 800, the sum of 10300 is stored as 10000.
		long updatedDistance = rallyData.getNowDistance() + distanceFromTrain;
		if(updatedDistance >= RallyData.getTotalDistance(rallyId)) {
			updatedDistance = RallyData.getTotalDistance(rallyId);
		}

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// Rally ID in T_Train
			ContentValues cvTrain = new ContentValues();
			cvTrain.put("rally_id", rallyId);
			db.update(TRAIN_TABLE_NAME, cvTrain, "_ID = " + trainingDataId, null);

			// Distance in T_RALLY
			ContentValues cvRally = new ContentValues();
			cvRally.put("now_distance", updatedDistance);
			// start_time is written only when this is the first session that adds distance, that
			// is, the row had 0 before and the session brings more than 0.
			if(rallyData.getNowDistance() == 0 && distanceFromTrain > 0) {
				cvRally.put("start_time", System.currentTimeMillis());
			}
			// The row must reach the total now and have been below it before. So end_time and
			// status 1 are written once, by the session that crosses the line; a finished rally
			// keeps its original end_time.
			if(updatedDistance >= RallyData.getTotalDistance(rallyId)
					&& rallyData.getNowDistance() < RallyData.getTotalDistance(rallyId)) {
				cvRally.put("end_time", System.currentTimeMillis());
				cvRally.put("status", 1);
			}

			db.update(RALLY_TABLE_NAME,
					cvRally,
					"rally_id = " + rallyId + " and train_type = " + trainType,
					null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return RESULT_RALLY_SUCCESS;
	}

	/**
	 * Writes a RallyData back to the row matched by rally_id and train_type. con_flag is not
	 * written, so it keeps its stored value.
	 */
	public void updateRally(RallyData rallyData) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			long st = rallyData.getStartTime().getTime();
			long et = rallyData.getEndTime().getTime();

			// Distance in T_RALLY
			ContentValues cvRally = new ContentValues();
			cvRally.put("now_distance", rallyData.getNowDistance());
			// A zero time is stored as an empty string, the same cleared form that resetRally and
			// clearRally write, rather than as 0.
			if(st != 0) {
				cvRally.put("start_time", st);
			} else {
				cvRally.put("start_time", "");
			}
			if(et != 0) {
				cvRally.put("end_time", et);
			} else {
				cvRally.put("end_time", "");
			}
			cvRally.put("status", rallyData.getStatus());
			cvRally.put("rowid", rallyData.getRowId());

			db.update(RALLY_TABLE_NAME,
					cvRally,
					"rally_id = " + rallyData.getRallyId() + " and train_type = " + rallyData.getTrainType(),
					null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Clears every train-type row of the rally. It then puts rally_id back to -1 on every session
	 * registered to it, so registerToRally accepts those sessions again.
	 */
	public void resetRally(int rallyId) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// Status and Distance in T_RALLY
			ContentValues cvRally = new ContentValues();
			cvRally.put("status", 0);
			cvRally.put("now_distance", 0);
			cvRally.put("start_time", "");
			cvRally.put("end_time", "");

			db.update(RALLY_TABLE_NAME,
					cvRally,
					"rally_id = " + rallyId,
					null);

			// Rally ID in T_Train
			ContentValues cvTrain = new ContentValues();
			cvTrain.put("rally_id", -1);
			db.update(TRAIN_TABLE_NAME, cvTrain, "rally_id = " + rallyId, null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Clears the rally's progress like resetRally but leaves the sessions' rally_id in place, so
	 * registerToRally still reports those sessions as registered.
	 */
	public void clearRally(int rallyId) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// Status and Distance in T_RALLY
			ContentValues cvRally = new ContentValues();
			cvRally.put("status", 0);
			cvRally.put("now_distance", 0);
			cvRally.put("start_time", "");
			cvRally.put("end_time", "");

			db.update(RALLY_TABLE_NAME,
					cvRally,
					"rally_id = " + rallyId,
					null);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
