package com.syrotro.service;

import com.syrotro.data.TrainingData;
import com.syrotro.service.IMeasureServiceCallback;

/**
 * Measuring control that MeasureService offers to the screens and hosted parts.
 */
interface IMeasureService {
	int startMeasure();
	void pauseMeasure();
	void restartMeasure();
	int stopMeasure();
	int getStatus();
	void registerCallback(IMeasureServiceCallback cb);
	void unregisterCallback(IMeasureServiceCallback cb);
	TrainingData getTrainingData(int trainingId);
	TrainingData getActiveTrainingData();
	void setTargetDuration(int hour, int minute);
	void setTargetCounts(int counts);
	void setTargetCalories(int calories);
	void setTargetDistance(int distance);
	long getTargetValue();
	int getTargetType();
	void setTrainType(int trainType);
	void setCounts(int trainingId, int counts);
	void setDistance(int trainingId, int distance);
	void setCalories(int trainingId, float calories);
}
