/*
 * A compound view that shows a GPS icon and a satellite count, inflated from a layout and added as
 * its only child when constructed. setGpsStatus picks the icon and decides whether the count is
 * visible, from the user's GPS setting and the current search state. setSatellites only changes
 * the count's text and colour, so the count shows only while setGpsStatus has left it visible.
 */
package com.syrotro.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.R;

public class GpsStatusView extends RelativeLayout {
	public static final int GPS_STATUS_INIT = 0;
	public static final int GPS_STATUS_SEARCH = 1;
	public static final int GPS_STATUS_FOUND = 2;
	
	@SuppressWarnings("unused")
	private static final String TAG = GpsStatusView.class.getSimpleName();
	
	/**
	 * Satellite counts below this are drawn in red and counts at or above it in green.
	 */
	private static final int THRESHOLD = 4;
	
	public enum Settings {
		SETTINGS_USE,
		SETTINGS_NO_USE,
		SETTINGS_VIEW
	}
	
	public enum Status {
		GPS_STATUS_INIT,
		GPS_STATUS_SEARCH,
		GPS_STATUS_FOUND
	}
	@SuppressWarnings("unused")
	private final GpsStatusView self = GpsStatusView.this;
	
	private ImageView gpsStatusImage;
	private TextView tvSatellites;
	private int colorRed, colorGreen;
	
	public GpsStatusView(Context context) {
		super(context);
		
		init(null);
	}

	public GpsStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs);
	}

	public GpsStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs);
	}
	
	/**
	 * Reads both text colours once here, so setSatellites needs no resource lookups on each
	 * update.
	 */
	private void init(AttributeSet attrs) {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.gps_status_layout, null);
		addView(v);
		colorGreen = getContext().getResources().getColor(R.color.color_text_light_green);
		colorRed = getContext().getResources().getColor(R.color.color_text_light_red);
		
		gpsStatusImage = (ImageView) v.findViewById(R.id.gps_status_layout_image);
		tvSatellites = (TextView) v.findViewById(R.id.gps_status_layout_satellites);
	}
	
	private void setBackgroundImage(int r) {
		gpsStatusImage.setImageResource(r);
	}
	
	/**
	 * Only SETTINGS_USE looks at gpsStatus; with SETTINGS_NO_USE the status is ignored and a fixed
	 * icon is shown.
	 */
	public void setGpsStatus(Settings settings, Status gpsStatus) {
		switch (settings) {
			case SETTINGS_USE:
				switch (gpsStatus) {
					case GPS_STATUS_INIT:
						gpsStatusImage.setVisibility(VISIBLE);
						tvSatellites.setVisibility(INVISIBLE);
						setBackgroundImage(R.drawable.gps_use);
						break;
					case GPS_STATUS_SEARCH:
						gpsStatusImage.setVisibility(VISIBLE);
						tvSatellites.setVisibility(VISIBLE);
						setBackgroundImage(R.drawable.gps_search);
						break;
					case GPS_STATUS_FOUND:
						gpsStatusImage.setVisibility(VISIBLE);
						tvSatellites.setVisibility(VISIBLE);
						setBackgroundImage(R.drawable.gps_found);
						break;
					default:
						break;
				}
				break;
				
			case SETTINGS_NO_USE:
				gpsStatusImage.setVisibility(VISIBLE);
				tvSatellites.setVisibility(INVISIBLE);
				setBackgroundImage(R.drawable.gps_no_use);
				break;
				
			case SETTINGS_VIEW:
				// Both views are hidden, but the image keeps whatever drawable it last had.
				gpsStatusImage.setVisibility(INVISIBLE);
				tvSatellites.setVisibility(INVISIBLE);
				break;
		}
	}
	
	/**
	 * With n = 3 the count is drawn red because 3 < 4; with n = 4 or more it is drawn green.
	 */
	public void setSatellites(int n) {
		if (n < THRESHOLD) {
			tvSatellites.setTextColor(colorRed);
		} else {
			tvSatellites.setTextColor(colorGreen);
		}
		
		tvSatellites.setText(String.valueOf(n));
	}
}
