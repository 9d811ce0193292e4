/*
 * Wraps one UploadCalendarData so the JSON encoded in UploadCal nests the event under a data
 * property.
 */
package com.syrotro.export;

import android.content.Context;

import com.syrotro.data.TrainingData;

public class UploadCalendarDataData {
	private UploadCalendarData data;

	public UploadCalendarDataData(Context context, TrainingData trainingData){
		data = new UploadCalendarData(context, trainingData);
	}

	public void setData(UploadCalendarData data) {
		this.data = data;
	}

	public UploadCalendarData getData() {
		return data;
	}
}
