package com.syrotro.common.ui.base;

/**
 * Lets other code replace the dialog's message while it is showing.
 */
public interface ProgressFragmentCallback {
    public void onCallSetMessage(String message);
}
