/*
 * Keeps one process-wide SQLiteOpenHelper for core.db and builds or migrates its schema from SQL
 * asset files under ddl/, named by the old and new version numbers. Callers get the instance from
 * getInstance, open the database with getWritableDatabase and hand it back to dbClose. A counter
 * shared by those two synchronized methods closes the database only when the last open has been
 * returned.
 */
package com.syrotro.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrotro.common.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * データベースヘルパー
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private final DatabaseHelper self = this;

	/** データベース名 */
	private static final String DATABASE_NAME = "core.db";
	/** データベースバージョン */
	private static final int DATABASE_VERSION = 1;


	/** インスタンス */
	private static DatabaseHelper mInstance = null;

	/** コンテキスト */
	protected Context mContext = null;

	/** WritableDatabaseを取得した数 */
	private int mWritableDatabaseCount = 0;


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		mContext = context;
	}

	/**
	 * インスタンスを取得する
	 * @param context コンテキスト
	 * @return インスタンス
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {

		if (mInstance == null) {
			// Only the application context is stored, so the singleton never keeps the passed-in
			// short-lived context. Calls after the first ignore their argument.
			mInstance = new DatabaseHelper(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();

		if (db != null) {
			// Each counted call must be matched by one dbClose call, or the database stays open.
			mWritableDatabaseCount++;
		}

		return db;
	}

	/**
	 * データベースを閉じる
	 */
	public synchronized void dbClose(SQLiteDatabase db) {
		// After two getWritableDatabase calls the count is 2. The first dbClose lowers it to 1 and
		// leaves the database open, and the second reaches 0 and closes it. A null db or a count
		// already at 0 changes nothing.
		if (mWritableDatabaseCount > 0) {
			if (db != null) {
				mWritableDatabaseCount--;
				if (mWritableDatabaseCount == 0) {
					db.close();
				}
			}
		}
	}


	/**
	 * データベース作成時に呼び出されます。 フレームワークで使用されます。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// With DATABASE_VERSION 1 this reads ddl/ddl_0_1.sql. File read errors are only logged.
			executeDDL(mContext, db, 0, DATABASE_VERSION);

			insertFirstRecord(mContext, db);
		}
		catch (IOException e) {
			Log.e("DietCommon", "", e);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * DBのアップグレードを行う。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Runs only the single file for this exact pair, for example ddl_1_3.sql for 1 to 3.
			// That file alone must hold every change between the two versions.
			executeDDL(mContext, db, oldVersion, newVersion);
		}
		catch (IOException e) {
			Log.e("DietCommon", "", e);
		}
	}

	/**
	 * DDLファイル名を作成する
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	private String makeDDLName(int oldVersion, int newVersion) {
		return String.format("ddl_%d_%d.sql", oldVersion, newVersion);
	}

	/**
	 * DDLを実行する
	 * @param context コンテキスト
	 * @param db データベースオブジェクト
	 * @param oldVersion 古いバージョン
	 * @param newVersion 新しいバージョン
	 * @throws IOException
	 */
	private void executeDDL(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) throws IOException {
		InputStream is = null;
		BufferedReader br = null;
		StringBuffer sBuf = new StringBuffer();
		boolean transactionStarted = false;

		try {
			String fName = makeDDLName(oldVersion, newVersion);
			is = context.getResources().getAssets().open("ddl/" + fName);
			if (is != null) {
				br = new BufferedReader(new InputStreamReader(is));
				// Lines are trimmed, lines beginning with "--" are dropped, and the rest are
				// joined with spaces, so one statement may span several lines.
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					else if (!line.trim().startsWith("--")) {
						sBuf.append(line.trim()).append(' ');
					}
				}

				// "CREATE TABLE a (x); CREATE INDEX i ON a (x); " splits into two statements plus
				// a blank piece, which the length check skips.
				String[] sqlBuf = sBuf.toString().split(";");
				if (sqlBuf != null) {
					// All statements of the file share one transaction, so a failing statement
					// leaves none of them applied.
					db.beginTransaction();
					transactionStarted = true;
					for (int i=0; i<sqlBuf.length; i++) {
						String sql = sqlBuf[i].trim();
						if (sql.length() == 0) {
							continue;
						}

						// A statement still containing "--" anywhere, such as a trailing comment
						// after code, is skipped rather than executed.
						if (sql.indexOf("--") < 0) {
							Log.d("DietCommon", "sql " + sql);
							db.execSQL(sql);
						}
					}
					db.setTransactionSuccessful();
				}
			}
		}
		catch (Exception e) {
			Log.e("DietCommon", sBuf.toString(), e);
			// Errors before the transaction starts, such as a missing asset, are only logged. SQL
			// errors are rethrown after finally ends the transaction uncommitted, so onCreate or
			// onUpgrade fails.
			if (transactionStarted) {
				throw new RuntimeException(e);
			}
		}
		finally {
			try {
				if (transactionStarted) {
					db.endTransaction();
				}
				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * 初回レコードを登録する（現在は処理なし）
	 * @param context コンテキスト
	 * @param db データベースオブジェクト
	 */
	private void insertFirstRecord(Context context, SQLiteDatabase db) {
	}
}
