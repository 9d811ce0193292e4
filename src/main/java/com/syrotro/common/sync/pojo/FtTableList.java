/*
 * Holds a page of table definitions decoded from JSON, with the tables under "items". The list
 * starts empty, so getItems is non-null unless it is replaced with null. getNextPageToken has no
 * JSONHint, so its key comes from JSONIC's default mapping of the property name.
 */
package com.syrotro.common.sync.pojo;

import java.util.ArrayList;

import net.arnx.jsonic.JSONHint;

public class FtTableList extends FtBase {
    private static final String TAG = FtTableList.class.getSimpleName();
    final private FtTableList self = this;

    protected static final String TABLE_NAME_PREFIX = "STSYN_";
	public FtTableList() {
	}
	
	private ArrayList<FtTable> mItems = new ArrayList<FtTable>();
        private String mNextPageToken;
	
    @JSONHint(name = "items")
    public ArrayList<FtTable> getItems() {
        return this.mItems;
    }
    public void setItems(ArrayList<FtTable> items) {
        this.mItems = items;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }
    public void setNextPageToken(String nextPageToken) {
        this.mNextPageToken = nextPageToken;
    }

    public static FtTableList decode(String source) {
        return (FtTableList)decode(source, FtTableList.class);
    }
}
