/*
 * Single-method callback; implementers receive an int id through onOptionsMenuSelected.
 */
package com.syrotro.common.ui.common;

public interface OptionsMenuSelectedListener {
    public void onOptionsMenuSelected(int id);
}
