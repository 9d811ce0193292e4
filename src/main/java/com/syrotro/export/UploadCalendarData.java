/*
 * Holds one calendar event built from a training record. It uses a fixed string resource as title,
 * a single time entry, the record's description as details and its start place as location.
 * Getters and setters expose these so the JSON encoder can serialize them.
 */
package com.syrotro.export;

import android.content.Context;

import com.syrotro.R;
import com.syrotro.data.TrainingData;

import java.util.ArrayList;
import java.util.List;

public class UploadCalendarData {
	private String transparency = "opaque"; 

	private String title;
	private List<When> whens;
	private String details;
	private String location;
	
	public UploadCalendarData(Context context, TrainingData trainingData){
		title = context.getResources().getString(R.string.schedule_title);

		// The constructor puts exactly one When, derived from the record, into the list.
		When when = new When(trainingData);
		whens = new ArrayList<When>();
		whens.add(when);
		
		details = trainingData.getDescription(context, false);
		
		location = trainingData.getStartPlace();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDetails() {
		return details;
	}

	public void setTransparency(String transparency) {
		this.transparency = transparency;
	}

	public String getTransparency() {
		return transparency;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setWhen(List<When> when) {
		this.whens = when;
	}

	public List<When> getWhen() {
		return whens;
	}
}
