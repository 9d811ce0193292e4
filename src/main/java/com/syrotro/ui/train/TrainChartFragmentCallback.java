package com.syrotro.ui.train;

/**
 * Callback for TrainChartFragment.
 */
public interface TrainChartFragmentCallback {
    /**
     * Called when the host's training data changes. The chart then reloads it from the activity.
     */
    public void notifyDataSetChanged();
}
