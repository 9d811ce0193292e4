/*
 * Describes a table definition, serialized under the keys name, columns, description, isExportable
 * and tableId. The no-argument constructor starts with an empty column list so columns can be
 * added at once. The two-argument constructor stores the caller's list as given. Description
 * starts non-null, isExportable starts false, and tableId stays null until it is set or decoded.
 */
package com.syrotro.common.sync.pojo;

import java.util.ArrayList;

import net.arnx.jsonic.JSONHint;

public class FtTable extends FtBase {
    private static final String TAG = FtTable.class.getSimpleName();
    final private FtTable self = this;

    public static final String TABLE_NAME_PREFIX = "STSYN_";
	public FtTable() {
		// Without this list, getColumns().add would throw on a table built with the no-argument
		// constructor.
		mColumns = new ArrayList<FtColumn>();
	}
	public FtTable(String name, ArrayList<FtColumn> columns) {
	    this.setName(name);
	    // The list is stored by reference, so later changes the caller makes to it also change
	    // this table.
	    this.setColumns(columns);
	}
	
	private String mName;
	private ArrayList<FtColumn> mColumns;
    private String mDescription = "";
	private boolean mIsExportable;
	
    @JSONHint(name = "name")
    public String getName() {
        return this.mName;
    }
    public void setName(String name) {
        this.mName = name;
    }

    @JSONHint(name = "columns")
    public ArrayList<FtColumn> getColumns() {
        return this.mColumns;
    }
    public void setColumns(ArrayList<FtColumn> columns) {
        this.mColumns = columns;
    }
    
    @JSONHint(name = "description")
    public String getDescription() {
        return this.mDescription;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }

    @JSONHint(name = "isExportable")
    public boolean isExportable() {
        return this.mIsExportable;
    }
    public void setExportable(boolean isExportable) {
        this.mIsExportable = isExportable;
    }

    public static FtTable decode(String source) {
        return (FtTable)decode(source, FtTable.class);
    }

    /**
     * Unlike the fields set in the constructors, tableId is filled only by setTableId or by
     * decoding JSON that carries "tableId".
     */
    private String mTableId;
    @JSONHint(name = "tableId")
    public String getTableId() {
        return this.mTableId;
    }
    public void setTableId(String tableId) {
        this.mTableId = tableId;
    }
}
