/*
 * Turns a training session's start and end times into UTC timestamp strings of the form date, "T",
 * time with milliseconds, "Z", computed once in the constructor.
 */
package com.syrotro.export;

import com.syrotro.data.TrainingData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class When {

	private static final SimpleDateFormat DF_DATE = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat DF_TIME = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private String start;
	private String end;
	
	public When (TrainingData trainingData) {
		// getTimezoneOffset gives minutes, negative east of UTC, so at UTC+2 it adds -120*60000
		// ms; formatting that shifted instant in the local zone then prints UTC wall-clock time.
		Date startTime = new Date(trainingData.getStartTime().getTime()+trainingData.getStartTime().getTimezoneOffset()*1000*60);
		Date endTime = new Date(trainingData.getEndTime().getTime()+trainingData.getEndTime().getTimezoneOffset()*1000*60);
		start = DF_DATE.format(startTime)+"T"+DF_TIME.format(startTime)+"Z";
		end = DF_DATE.format(endTime)+"T"+DF_TIME.format(endTime)+"Z";
	}
	
	public void setEnd(String end) {
		this.end = end;
	}
	public String getEnd() {
		return end;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getStart() {
		return start;
	}
}
