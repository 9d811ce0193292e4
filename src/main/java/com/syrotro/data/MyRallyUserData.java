/*
 * Holds the local user's rally profile. Construction reads the id, name, comment and social
 * account fields from the shared GeneralSettings instance. Each setter writes the new value to
 * settings and then to the in-memory field. The second constructor also copies the current rally
 * progress from a RallyData.
 */
package com.syrotro.data;

import android.content.Context;

import com.syrotro.settings.GeneralSettings;

public class MyRallyUserData extends RallyUserData {

	private GeneralSettings settings;

	public MyRallyUserData(Context mContext) {
		super(mContext);
		init(mContext);
	}

	public MyRallyUserData(Context mContext, RallyData rd) {
		super(mContext);
		init(mContext);
		this.nowDistance = rd.getNowDistance();
		this.rallyId = rd.getRallyId();
		this.startTime = rd.getStartTime();
		this.endTime = rd.getEndTime();
		this.status = rd.getStatus();
		// Cleared rather than copied, because RallyData has no timestamp.
		this.timestamp = null;
	}
	
	/**
	 * Both constructors call this right after super, and it must run before any setter because the
	 * setters use settings.
	 */
	private void init(Context mContext) {
		settings = GeneralSettings.getInstance(mContext);
		this.uId = settings.getRallyUuid();
		this.uName = settings.getRallyUserName();
		this.uComment = settings.getRallyUserComment();
		this.twitter = settings.getRallyTwitter();
		this.facebook = settings.getRallyFacebookUserName();
	}
	
	@Override
	public void setuId(String uId) {
		// Saved to settings first, so a later instance reads the same uuid back in init.
		settings.setRallyUuid(uId);
		super.setuId(uId);
	}
	
	@Override
	public String getuId() {
		return uId;
	}

	@Override
	public void setuName(String uName) {
		settings.setRallyUserName(uName);
		super.setuName(uName);
	}
	
	@Override
	public String getuName() {
		return uName;
	}

	@Override
	public void setuComment(String uComment) {
		settings.setRallyUserComment(uComment);
		this.uComment = uComment;
	}
	
	@Override
	public String getuComment() {
		return uComment;
	}

	@Override
	public void setTwitter(String twitter) {
		settings.setRallyTwitter(twitter);
		this.twitter = twitter;
	}
	
	@Override
	public String getTwitter() {
		return twitter;
	}

	@Override
	public void setFacebook(String facebook) {
		settings.setRallyFacebookUserName(facebook);
		this.facebook = facebook;
	}
	
	@Override
	public String getFacebook() {
		return facebook;
	}
}
