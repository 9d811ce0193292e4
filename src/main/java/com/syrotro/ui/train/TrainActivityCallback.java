/*
 * Contract the hosting training activity implements: fragments ask it to refresh the options menu,
 * read the shared TrainingData and register their own callbacks so the activity can call them
 * back.
 */
package com.syrotro.ui.train;

import com.syrotro.data.TrainingData;

public interface TrainActivityCallback {
	public void onInvalidateOptionsMenuCallback();
	public TrainingData getTrainingData();
	public void onSetTrainMenuFragmentCallback(TrainMenuFragmentCallback c);
	public void onSetTrainControlFragmentCallback(TrainControlFragmentCallback c);
	public void onSetTrainDetailFragmentCallback(TrainDetailFragmentCallback c);
	public void onSetTrainGraphFragmentCallback(TrainChartFragmentCallback c);
}
