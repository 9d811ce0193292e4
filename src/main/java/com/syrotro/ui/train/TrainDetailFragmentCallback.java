/*
 * Lets the activity tell the detail list that training data changed.
 */
package com.syrotro.ui.train;

public interface TrainDetailFragmentCallback {
	public void notifyDataSetChanged();
}
