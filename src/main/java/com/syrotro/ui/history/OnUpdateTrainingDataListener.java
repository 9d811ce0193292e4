/*
 * Callbacks an activity implements to learn that a training record was updated or deleted.
 */
package com.syrotro.ui.history;

public interface OnUpdateTrainingDataListener {
	public void onUpdateTrainingData(int trainingId);
	public void onDeleteTrainingData(int position);
	public void onDeleteAllTrainingData();
}
