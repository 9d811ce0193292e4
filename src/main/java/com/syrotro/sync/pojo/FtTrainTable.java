/*
 * Describes the training table for sync: the constructor sets TABLE_NAME and seventeen columns
 * mixing NUMBER, DATETIME and STRING tags, then hands the list to setColumns. decode and
 * decodeTable turn JSON into this type by passing the class to FtTable.decode and casting the
 * result.
 */
package com.syrotro.sync.pojo;

import com.syrotro.common.sync.pojo.FtColumn;
import com.syrotro.common.sync.pojo.FtTable;

import java.util.ArrayList;

/**
 * Abstraction of training data 
 *
 */
public class FtTrainTable extends FtTable {

	@SuppressWarnings("unused")
	private static final String TAG = FtTrainTable.class.getSimpleName();
	public static final String TABLE_NAME = "STSYN_T_TRAIN";

	private final FtTrainTable self = this;
	
	public static FtTable decode(String json) {
		return decodeTable(json);
	}

	/**
	 * constructor
	 */
	public FtTrainTable() {
		super();
		setName(TABLE_NAME);
		// Column order follows the add calls, and the names are exactly the strings written here,
		// so renaming one changes the declared schema.
		ArrayList<FtColumn> columns = new ArrayList<FtColumn>();
	    columns.add(new FtColumn("_id","NUMBER"));
	    columns.add(new FtColumn("_count","NUMBER"));
	    columns.add(new FtColumn("start_time","DATETIME"));
	    columns.add(new FtColumn("end_time","DATETIME"));
	    columns.add(new FtColumn("counts","NUMBER"));
	    columns.add(new FtColumn("start_plaece","STRING"));
	    columns.add(new FtColumn("end_place","STRING"));
	    columns.add(new FtColumn("distance","NUMBER"));
	    columns.add(new FtColumn("average_speed","NUMBER"));
	    columns.add(new FtColumn("send_flag","NUMBER"));
	    columns.add(new FtColumn("time_span","NUMBER"));
	    columns.add(new FtColumn("train_type","NUMBER"));
	    columns.add(new FtColumn("calories","NUMBER"));
	    columns.add(new FtColumn("weight","NUMBER"));
	    columns.add(new FtColumn("status","NUMBER"));
	    columns.add(new FtColumn("map_url","STRING"));
	    // Same column name as rally_id in the rally table.
	    columns.add(new FtColumn("rally_id","NUMBER"));
	    setColumns(columns);
	}
	
	public static FtTrainTable decodeTable(String json){
		// Throws ClassCastException if FtTable.decode returns some other type.
		return (FtTrainTable)FtTable.decode(json, FtTrainTable.class);
	}
}
