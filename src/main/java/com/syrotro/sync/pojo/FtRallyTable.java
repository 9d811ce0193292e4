/*
 * Describes the rally table for sync: the constructor sets TABLE_NAME and eight columns, with
 * start_time and end_time tagged DATETIME and the rest NUMBER, and decode and decodeTable build an
 * instance from JSON through FtTable.decode and a cast.
 */
package com.syrotro.sync.pojo;

import com.syrotro.common.sync.pojo.FtColumn;
import com.syrotro.common.sync.pojo.FtTable;

import java.util.ArrayList;

public class FtRallyTable extends FtTable {

	@SuppressWarnings("unused")
	private static final String TAG = FtRallyTable.class.getSimpleName();
	public static final String TABLE_NAME = "STSYN_T_RALLY";

	private final FtRallyTable self = this;
	
	public static FtTable decode(String json) {
		return FtRallyTable.decodeTable(json);
	}

	/**
	 * constructor
	 */
	public FtRallyTable() {
		super();
		setName(TABLE_NAME);
		ArrayList<FtColumn> columns = new ArrayList<FtColumn>();
	    columns.add(new FtColumn("_id","NUMBER"));
	    columns.add(new FtColumn("_count","NUMBER"));
	    // rally_id and train_type are also column names in the train table, and train_type appears
	    // in the location table as well.
	    columns.add(new FtColumn("rally_id","NUMBER"));
	    columns.add(new FtColumn("status","NUMBER"));
	    columns.add(new FtColumn("now_distance","NUMBER"));
	    columns.add(new FtColumn("start_time","DATETIME"));
	    columns.add(new FtColumn("end_time","DATETIME"));
	    columns.add(new FtColumn("train_type","NUMBER"));
	    setColumns(columns);
	}
	
	public static FtRallyTable decodeTable(String json){
		return (FtRallyTable)FtTable.decode(json, FtRallyTable.class);
	}
}
