/*
 * Connection exception for parse errors; each construction logs a fixed error line, not the
 * message.
 */
package com.syrotro.common.exception;

import com.syrotro.common.utils.Log;

/**
 * パースエラー例外
 */
public class ConnectParseException extends ConnectException {

    public ConnectParseException(String str) {
        super(str);
        Log.e("DietCommon", "ConnectParseException ");
    }
}
