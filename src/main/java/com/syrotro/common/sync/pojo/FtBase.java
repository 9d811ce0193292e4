/*
 * Base for objects mapped to and from JSON with JSONIC, holding the shared "kind" key. Each
 * subclass adds a decode(String) that calls decode(source, cls) with its own class and casts the
 * result.
 */
package com.syrotro.common.sync.pojo;

import java.lang.reflect.Type;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

public class FtBase {
    private static final String TAG = FtBase.class.getSimpleName();
    final private FtBase self = this;

    private String mKind;

    protected FtBase() {}

    @JSONHint(name = "kind")
    public String getKind() {
        return this.mKind;
    }
    public void setKind(String kind) {
        this.mKind = kind;
    }

    public String encode() {
        return JSON.encode(this);
    }
    public String encode(boolean prettyPrint) {
        return JSON.encode(this, prettyPrint);
    }

    public static FtBase decode(String source, Class<?> cls) {
        // The cast holds only when cls is FtBase or a subclass; any other class throws
        // ClassCastException.
        return (FtBase)JSON.decode(source, (Type)cls);
    }
}
