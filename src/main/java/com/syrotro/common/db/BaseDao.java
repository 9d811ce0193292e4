/*
 * Base for data-access classes over one SQLiteDatabase supplied by the caller. Subclasses read
 * rows through the cursor helpers, which turn NULL columns into defaults and turn millisecond or
 * text timestamps into Calendar objects. They write through execute and executeInsert, which
 * compile the SQL with positional bindings, run it in its own transaction, log any failure and
 * report the outcome as a boolean instead of throwing.
 */
package com.syrotro.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syrotro.common.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseDao {
	private final BaseDao self = this;

	/** データベースオブジェクト */
	protected SQLiteDatabase mDb;

	/** フォーマット */
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	/**
	 * コンストラクタ
	 * @param db データベースオブジェクト
	 */
	public BaseDao(SQLiteDatabase db) {
		this.mDb = db;
	}

	@Override
	protected void finalize() throws Throwable {
		this.mDb = null;
		super.finalize();
	}

	/**
	 * カーソルから指定カラムの文字列値を取得する。
	 * @param cursor
	 * @param colName
	 * @return
	 */
	protected String getString(Cursor cursor, String colName) {
		return cursor.getString(cursor.getColumnIndex(colName));
	}

	/**
	 * カーソルから指定カラムの数値を取得する。
	 * @param cursor
	 * @param colName
	 * @param defaultVal
	 * @return
	 */
	protected int getInt(Cursor cursor, String colName, int defaultVal) {
		int colIdx = cursor.getColumnIndex(colName);
		// A NULL column yields defaultVal, so getInt(c, "count", -1) returns -1 for a NULL count
		// and the stored value otherwise.
		return !cursor.isNull(colIdx) ? cursor.getInt(colIdx) : defaultVal;
	}

	/**
	 * カーソルから指定カラムの数値を取得する。
	 * @param cursor
	 * @param colName
	 * @param defaultVal
	 * @return
	 */
	protected long getLong(Cursor cursor, String colName, long defaultVal) {
		int colIdx = cursor.getColumnIndex(colName);
		return !cursor.isNull(colIdx) ? cursor.getLong(colIdx) : defaultVal;
	}

	/**
	 * カーソルから指定カラムのミリ秒値を基にカレンダーを取得する。
	 * @param cursor
	 * @param colName
	 * @return
	 */
	protected Calendar getCalendar(Cursor cursor, String colName) {
		// A NULL column becomes 0, so the result is a Calendar at the epoch instant, never null.
		long milliseconds = getLong(cursor, colName, 0);
		return getCalendar(milliseconds);
	}

	/**
	 * カーソルから指定カラムの日時文字列を基にカレンダーを取得する。
	 * @param cursor
	 * @param colName
	 * @return
	 */
	protected Calendar getCalendarFromString(Cursor cursor, String colName) {
		String cldStr = getString(cursor, colName);
		// Starts at the current time, so a parse failure returns "now". The static
		// getCalendar(String) returns null instead.
		Calendar cd = Calendar.getInstance();

		try {
			Date date = DATE_TIME_FORMAT.parse(cldStr);
			cd.setTime(date);
		}
		catch (ParseException ex) {
			Log.e("DietCommon", "", ex);
		}

		return cd;
	}

	/**
	 * 指定されたミリ秒を基にカレンダーを取得する。
	 * @param milliseconds ミリ秒
	 * @return
	 */
	protected Calendar getCalendar(long milliseconds) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(milliseconds);
		return cd;
	}

	/**
	 * カーソルを閉じる
	 * @param cursor
	 */
	protected void closeCursor(Cursor cursor) {
		// Null is ignored and close failures are only logged, so this can be called from finally
		// blocks without further checks.
		if (cursor != null) {
			try {
				cursor.close();
			}
			catch (Exception ex) {
				Log.e("DietCommon", "", ex);
			}
		}

		return;
	}

	/**
	 * SQL文を実行するステートメントを生成する。
	 * @param sql
	 * @param vals
	 * @return
	 */
	private SQLiteStatement compileStatement(String sql, Object[] vals) {
		// Bind indexes are 1-based, so vals[0] fills the first '?'. Only null, String, Long,
		// Double and byte[] get typed binds. Anything else, Integer included, is bound as its
		// String.valueOf text: {"a", 5L, 7} binds "a", 5 and "7".
		SQLiteStatement st = mDb.compileStatement(sql); {
			if (vals != null) {
				int len = vals.length;
				for (int i = 0; i < len; i++) {
					Object val = vals[i];
					int bindIndex = i + 1;

					if (val == null) {
						st.bindNull(bindIndex);
					}
					else if (val instanceof String) {
						st.bindString(bindIndex, String.valueOf(val));
					}
					else if (val instanceof Long) {
						st.bindLong(bindIndex, Long.valueOf(String.valueOf(val)));
					}
					else if (val instanceof Double) {
						st.bindDouble(bindIndex, Double.valueOf(String.valueOf(val)));
					}
					else if (val instanceof byte[]) {
						st.bindBlob(bindIndex, (byte[]) val);
					}
					else {
						st.bindString(bindIndex, String.valueOf(val));
					}
				}
			}
		}

		return st;
	}

	/**
	 * SQL文を実行する。
	 * @param sql
	 */
	protected boolean execute(String sql) {
		return execute(sql, null);
	}

	/**
	 * SQL文を実行する。
	 * @param sql
	 * @param vals
	 * @return
	 */
	protected boolean execute(String sql, Object[] vals) {
		SQLiteStatement st = null;
		boolean isRtn = false;

		// The commit mark is set only after the statement succeeds, so on any exception
		// endTransaction leaves the change uncommitted and false is returned.
		mDb.beginTransaction();
		try {
			st = compileStatement(sql, vals);

			st.execute();
			mDb.setTransactionSuccessful();
			isRtn = true;
		}
		catch (Exception ex) {
			Log.e("DietCommon", "", ex);
		}
		finally {
			if (st != null) {
				st.close();
			}
			mDb.endTransaction();
		}

		return isRtn;
	}

	/**
	 * SQL文を実行する。
	 * @param sql
	 */
	protected boolean executeInsert(String sql) {
		return executeInsert(sql, null);
	}

	/**
	 * SQL文を実行する。
	 * @param sql
	 * @param vals
	 * @return
	 */
	protected boolean executeInsert(String sql, Object[] vals) {
		SQLiteStatement st = null;
		boolean isRtn = false;

		mDb.beginTransaction();
		try {
			st = compileStatement(sql, vals);

			// executeInsert gives the new row ID, or -1 when no row was inserted. Only a real row
			// ID commits and yields true.
			if (st.executeInsert() != -1L) {
				mDb.setTransactionSuccessful();
				isRtn = true;
			}
		}
		catch (Exception ex) {
			Log.e("DietCommon", "", ex);
		}
		finally {
			if (st != null) {
				st.close();
			}
			mDb.endTransaction();
		}

		return isRtn;
	}

	/**
	 * 日付フォーマット文字列からCalendarを取得する
	 * @param dateFormatText 日付フォーマット文字列
	 * @return
	 */
	protected static Calendar getCalendar(String dateFormatText) {
		// Returns null when the text does not fit DATE_TIME_FORMAT, so callers must check for
		// null.
		Calendar cal = null;

		try {
			Date d = DATE_TIME_FORMAT.parse(dateFormatText);
			if (d != null) {
				cal = Calendar.getInstance();
				cal.setTime(d);
			}
		}
		catch (ParseException e) {
			Log.e("DietCommon", "", e);
		}

		return cal;
	}
}
