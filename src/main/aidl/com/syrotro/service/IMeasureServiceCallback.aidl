package com.syrotro.service;

import com.syrotro.data.TrainingData;
import com.syrotro.data.LocationData;

/**
 * Calls from MeasureService to the screens and hosted parts bound to it.
 */
interface IMeasureServiceCallback {
	void startMeasure(in TrainingData trainingData);
	void pauseMeasure(in TrainingData trainingData);
	void restartMeasure(in TrainingData trainingData);
	void stopMeasure(in TrainingData trainingData);
	void updateTrainingData(in TrainingData trainingData);
	void updateLocation(in LocationData locationData, boolean add);
	void updateOrientation(float azimuth, float pitch, float roll);
	void overtheTarget(int targetType);
	void updateTargetValue(int type, long value);
	void updateSatellites(int num);
	void autoStopMeasure();
}
