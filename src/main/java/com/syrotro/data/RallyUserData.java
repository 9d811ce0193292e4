package com.syrotro.data;

import java.util.Date;

import android.content.Context;

/**
 * One rally participant as the rally server lists them: profile, progress in a rally and the
 * position of the last cleared point. MyRallyUserData is the user's own entry.
 */
public class RallyUserData {

	protected String uId = "";
	protected String uName = "";
	protected String uComment = "";
	protected String twitter = "";
	protected String facebook = "";
	protected int nowDistance;
	protected int rallyId;
	protected int status;
	protected Date startTime;
	protected Date endTime;
	protected Date timestamp;
	/** Position of the last cleared point, in 1e-6 degrees. */
	private int clearLatitudeE6;
	private int clearLongitudeE6;
	/** True for the user's own entry. */
	private boolean my = false;

	public RallyUserData(Context context) {
	}

	public RallyUserData(String uId, String uName, String twitter, String facebook, String uComment,
			int nowDistance, int rallyId, Date startTime, Date endTime, int status, Date timestamp,
			int clearLatitudeE6, int clearLongitudeE6) {
		this.uId = uId;
		this.uName = uName;
		this.twitter = twitter;
		this.facebook = facebook;
		this.uComment = uComment;
		this.nowDistance = nowDistance;
		this.rallyId = rallyId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
		this.timestamp = timestamp;
		this.clearLatitudeE6 = clearLatitudeE6;
		this.clearLongitudeE6 = clearLongitudeE6;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuComment() {
		return uComment;
	}

	public void setuComment(String uComment) {
		this.uComment = uComment;
	}

	/**
	 * Never null: an entry without an account gives "".
	 */
	public String getTwitter() {
		return twitter == null ? "" : twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	/**
	 * Never null: an entry without an account gives "".
	 */
	public String getFacebook() {
		return facebook == null ? "" : facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public boolean getMy() {
		return my;
	}

	public void setMy(boolean my) {
		this.my = my;
	}

	public int getClearLatitudeE6() {
		return clearLatitudeE6;
	}

	public int getClearLongitudeE6() {
		return clearLongitudeE6;
	}
}
