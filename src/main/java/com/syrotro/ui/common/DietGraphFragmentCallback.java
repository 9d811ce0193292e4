/*
 * Lets a host ask a graph fragment to redraw its graph after the data behind it changes.
 */
package com.syrotro.ui.common;

public interface DietGraphFragmentCallback {
	public void onCallInvalidateGraph();
}
