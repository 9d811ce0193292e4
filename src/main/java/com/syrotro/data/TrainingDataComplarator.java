/*
 * Comparator that sorts training records by their start time.
 */
package com.syrotro.data;

import java.util.Comparator;
import java.util.Date;

public class TrainingDataComplarator implements Comparator<TrainingData> {

	private static final String TAG = TrainingDataComplarator.class.getSimpleName();
	private final TrainingDataComplarator self = this;

	public TrainingDataComplarator() {
		super();
	}

	// 開始時刻の新しい順に並べる
	@Override
	public int compare(TrainingData lhs, TrainingData rhs) {
		// Compares epoch milliseconds, so a later lhs yields -1 and sorts first: lhs 10:00 against
		// rhs 09:00 gives -1. Equal times give 0.
		int ret = 0;
		Date lhsStartTime = lhs.getStartTime();
		Date rhsStartTime = rhs.getStartTime();
		if(rhsStartTime.getTime() == lhsStartTime.getTime()) {
			ret = 0;
		}
		else if(rhsStartTime.getTime() > lhsStartTime.getTime()) {
			ret = 1;
		}
		else {
			ret = -1;
		}
		return ret;
	}
}
