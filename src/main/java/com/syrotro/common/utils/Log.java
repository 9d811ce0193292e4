/*
 * Wraps android.util.Log so each message is gated by the per-tag level from isLoggable and
 * prefixed with the calling class and method as "Class#method ".
 */
package com.syrotro.common.utils;

public class Log {

    private static final boolean IS_LOGGABLE = false;

    public static void e(String tag, String msg, Throwable tr) {
        // When the level is disabled for the tag, no prefix is built and nothing is written.
        if (android.util.Log.isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, getMethodName() + msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (android.util.Log.isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, getMethodName() + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (android.util.Log.isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, getMethodName() + msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (android.util.Log.isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, getMethodName() + msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (android.util.Log.isLoggable(tag, android.util.Log.INFO)) {
            android.util.Log.i(tag, getMethodName() + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
        }
    }

    private static String getMethodName() {
        // Stack depth 4 reaches the original caller only when getMethodName is invoked directly
        // from one of this class's public methods; any extra call layer between them shifts the
        // reported frame.
        String cName = Thread.currentThread().getStackTrace()[4].getClassName();
        String mName = Thread.currentThread().getStackTrace()[4].getMethodName();
        return cName + "#" + mName + " ";
    }
}
