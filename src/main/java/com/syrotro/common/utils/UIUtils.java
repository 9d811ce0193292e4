/*
 * Each method compares the running device's Build.VERSION.SDK_INT with a named release code and
 * returns true on that release or any newer one.
 */
package com.syrotro.common.utils;

import android.os.Build;

public class UIUtils {
    public static boolean isEclairOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
