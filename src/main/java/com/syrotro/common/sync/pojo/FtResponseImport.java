/*
 * Holds the JSON reply to an import, meaning the kind inherited from FtBase plus the count read
 * from "numRowsReceived". The sample in the class comment decodes to getNumRowsReceived() == 7.
 */
package com.syrotro.common.sync.pojo;

import net.arnx.jsonic.JSONHint;

/**
 * "kind": "fusiontables#import",
 * "numRowsReceived": 7
 */
public class FtResponseImport extends FtBase {
    private static final String TAG = FtResponseImport.class.getSimpleName();
    final private FtResponseImport self = this;

    private int mNumRowsReceived;

    @JSONHint(name = "numRowsReceived")
    public int getNumRowsReceived() {
        return this.mNumRowsReceived;
    }
    public void setNumRowsReceived(int numRowsReceived) {
        this.mNumRowsReceived = numRowsReceived;
    }
    
    public static FtResponseImport decode(String source) {
        return (FtResponseImport)decode(source, FtResponseImport.class);
    }
}
