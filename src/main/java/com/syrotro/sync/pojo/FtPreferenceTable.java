/*
 * Describes a key/value preference table for sync: the constructor sets the name and two STRING
 * columns, key and value, and decode and decodeTable turn JSON into this type through
 * FtTable.decode and a cast.
 */
package com.syrotro.sync.pojo;

import com.syrotro.common.sync.pojo.FtColumn;
import com.syrotro.common.sync.pojo.FtTable;

import java.util.ArrayList;

public class FtPreferenceTable extends FtTable {

	@SuppressWarnings("unused")
	private static final String TAG = FtPreferenceTable.class.getSimpleName();
	public static final String TABLE_NAME = "STSYN_T_PREFERENCE";
	
	private final FtPreferenceTable self = this;
	
	public static FtTable decode(String json) {
		// Widens the return type to FtTable; the object returned is still the FtPreferenceTable
		// built by decodeTable.
		return decodeTable(json);
	}

	public FtPreferenceTable() {
		super();
		setName(TABLE_NAME);
		ArrayList<FtColumn> columns = new ArrayList<FtColumn>();
	    columns.add(new FtColumn("key","STRING"));
	    columns.add(new FtColumn("value","STRING"));
	    setColumns(columns);
	}
	
	public static FtPreferenceTable decodeTable(String json){
		return (FtPreferenceTable)FtTable.decode(json, FtPreferenceTable.class);
	}
}
