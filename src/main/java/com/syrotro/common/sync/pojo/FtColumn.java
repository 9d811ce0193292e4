/*
 * Describes one column as a name and a type, serialized under the keys "name" and "type". The type
 * is meant to be one of the DATETIME, STRING, LOCATION or NUMBER constants, but setType accepts
 * any string.
 */
package com.syrotro.common.sync.pojo;

import net.arnx.jsonic.JSONHint;

public class FtColumn extends FtBase {
    private static final String TAG = FtColumn.class.getSimpleName();
    final private FtColumn self = this;

	public FtColumn() {}
	public FtColumn(String name, String type) {
		this.setName(name);
		this.setType(type);
	}

    private String mName;
    private String mType;

    @JSONHint(name = "name")
    public String getName() {
        return this.mName;
    }
    public void setName(String name) {
        this.mName = name;
    }

    @JSONHint(name = "type")
    public String getType() {
        return this.mType;
    }
    public void setType(String type) {
        this.mType = type;
    }

    public static FtColumn decode(String source) {
        // Decodes into FtColumn through FtBase.decode and narrows the result, so callers get the
        // subclass without casting.
        return (FtColumn)decode(source, FtColumn.class);
    }

    // type
    public static final String DATETIME = "DATETIME";
    public static final String STRING = "STRING";
    public static final String LOCATION = "LOCATION";
    public static final String NUMBER = "NUMBER";
}
