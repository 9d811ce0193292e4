/*
 * The activity calls this to update the menu's mode, status and train type.
 */
package com.syrotro.ui.train;

public interface TrainMenuFragmentCallback {
	public void onCallSetParams(int mode, int status, int trainType);
}
