/*
 * Callback a target fragment implements to learn that a progress run ended: true on success, false
 * on error.
 */
package com.syrotro.common.ui.base;

public interface InitializeFragmentCallback {
    public void finishProgress(boolean isSuccess);
}
