/*
 * Holds a tabular SQL reply: ordered column names, plus rows given as lists of string cells
 * aligned to those columns. Both getters find the first column whose name equals the one
 * requested, then parse that column's cells as integers. getSingleValueInt reads only the first
 * row and returns null when the column or the rows are missing. getListValueInt reads every row
 * and returns an empty list in those cases. Both call getColumns() without a null check, so the
 * columns must be set first.
 */
package com.syrotro.common.sync.pojo;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class FtSqlResponse extends FtBase {
    private static final String TAG = FtSqlResponse.class.getSimpleName();
    final private FtSqlResponse self = this;

    private ArrayList<String> mColumns;
    private ArrayList<ArrayList<String>> mRows;

    @JSONHint(name = "columns")
    public ArrayList<String> getColumns() {
        return this.mColumns;
    }
    public void setColumns(ArrayList<String> columns) {
        this.mColumns = columns;
    }

    @JSONHint(name = "rows")
    public ArrayList<ArrayList<String>> getRows() {
        return this.mRows;
    }
    public void setRows(ArrayList<ArrayList<String>> rows) {
        this.mRows = rows;
    }

    public static FtSqlResponse decode(String source) {
        return (FtSqlResponse)decode(source, FtSqlResponse.class);
    }

    // META
    public static final String ROWID = "rowid"; // Special Column (ROWID)
    /**
     * These, like ROWID, are column names to pass to the getters below; COUNT keeps its
     * parentheses because matching is exact string equality.
     */
    public static final String AFFECTED_ROWS = "affected_rows";
    public static final String COUNT = "count()";

    /**
     * Example: with columns ["rowid","name"] and rows [["12","x"],["13","y"]],
     * getSingleValueInt("rowid") finds index 0 and returns 12.
     */
    public Integer getSingleValueInt(String columnName) {
        // Find the index of the requested column
        int columnIndexRowId = -1;
        for (int i = 0; i < this.getColumns().size(); i++) {
            if (this.getColumns().get(i).equals(columnName)) {
                columnIndexRowId = i;
                break;
            }
        }
        
        Integer ret = null;
        if (columnIndexRowId < 0) {
            ret = null;
        } else if (this.getRows() == null) {
            ret = null;
        } else if (this.getRows().size() == 0) {
            ret = null;
        } else {
            // Value of that column in the first row
            String str = this.getRows().get(0).get(columnIndexRowId);
            // The literal "all rows" maps to -1; any other non-numeric cell makes Integer.valueOf
            // throw NumberFormatException.
            if (str.equals("all rows")) {
                str = "-1";
            }
            ret = Integer.valueOf(str);
        }
    
        return ret;
    }
    
    /**
     * With the same data as above, getListValueInt("rowid") returns [12, 13] in row order.
     */
    public List<Integer> getListValueInt(String columnName) {
        // Find the index of the requested column
        int columnIndexRowId = -1;
        for (int i = 0; i < this.getColumns().size(); i++) {
            if (this.getColumns().get(i).equals(columnName)) {
                columnIndexRowId = i;
                break;
            }
        }
        
        List<Integer> ret = new ArrayList<Integer>();
        if (columnIndexRowId < 0) {
            ret = new ArrayList<Integer>();
        } else if (this.getRows() == null) {
            ret = new ArrayList<Integer>();
        } else if (this.getRows().size() == 0) {
            ret = new ArrayList<Integer>();
        } else {
            for(int row = 0; row < this.getRows().size(); row++) {
                // Every row must have a cell at the found index, or get throws
                // IndexOutOfBoundsException.
                ret.add(Integer.valueOf(this.getRows().get(row).get(columnIndexRowId)));
            }
        }
    
        return ret;
    }
}
