/*
 * Shared constants for table columns: the SQLite rowid, a connection flag with its values 1 and 0,
 * and a deletion-flag column.
 */
package com.syrotro.common.db;

/**
 * ベースクラス
 */
public class DietBaseColumns {

	private final DietBaseColumns self = this;

	/** ROWID */
	public static final String ROWID = "rowid";

	/** 孤立フラグ */
	public static final String CON_FLAG = "con_flag";

	/** 孤立フラグ値：繋がっている */
	public static final int CON_FLAG_CONNECTED      = 1;

	/** 孤立フラグ値：繋がっていない */
	public static final int CON_FLAG_UNCONNECTED    = 0;

	/** 削除フラグ */
	public static final String IS_DELETED = "is_deleted";
}
