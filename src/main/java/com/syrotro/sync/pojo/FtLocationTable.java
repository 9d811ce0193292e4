/*
 * Describes the location table for sync: the constructor names it with TABLE_NAME and declares
 * twelve columns, each a name with a type tag such as NUMBER or LOCATION. decode and decodeTable
 * both pass the JSON to FtTable.decode with this class and cast the result, so a decoded table is
 * typed as a location table.
 */
package com.syrotro.sync.pojo;

import com.syrotro.common.sync.pojo.FtColumn;
import com.syrotro.common.sync.pojo.FtTable;

import java.util.ArrayList;

/**
 * Abstraction of location data
 */
public class FtLocationTable extends FtTable {

	@SuppressWarnings("unused")
	private static final String TAG = FtLocationTable.class.getSimpleName();
	public static String TABLE_NAME = "STSYN_T_LOCATION";
	
	private final FtLocationTable self = this;
	
	public static FtTable decode(String json) {
		return decodeTable(json);
	}

	public FtLocationTable() {
		super();
		setName(TABLE_NAME);
		ArrayList<FtColumn> columns = new ArrayList<FtColumn>();
	    columns.add(new FtColumn("_id","NUMBER"));
	    columns.add(new FtColumn("_count","NUMBER"));
	    columns.add(new FtColumn("train_id","NUMBER"));
	    columns.add(new FtColumn("timestamp","NUMBER"));
	    columns.add(new FtColumn("latlon","LOCATION"));
	    columns.add(new FtColumn("altitude","NUMBER"));
	    columns.add(new FtColumn("speed","NUMBER"));
	    columns.add(new FtColumn("distance","NUMBER"));
	    columns.add(new FtColumn("train_type","NUMBER"));
	    columns.add(new FtColumn("heartrate","NUMBER"));
	    columns.add(new FtColumn("cadence","NUMBER"));
	    columns.add(new FtColumn("parent_rowid","NUMBER"));
	    setColumns(columns);
	}
	
	public static FtLocationTable decodeTable(String json){
		// The cast succeeds only when FtTable.decode returns an instance of the class passed in;
		// any other result throws ClassCastException.
		return (FtLocationTable)FtTable.decode(json, FtLocationTable.class);
	}
}
