/*
 * Callback interface whose single method passes one boolean to an activity's progress display.
 */
package com.syrotro.common.ui.base;

public interface ActivityProgressCallback {
    public void showProgress(boolean b);
}
