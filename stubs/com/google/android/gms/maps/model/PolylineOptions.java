/* Stand-in for Google Maps' PolylineOptions (not the real library): keeps the points and colour for GoogleMap.addPolyline; the width only shapes the drawing, which the stand-in map leaves out. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a new polyline looks like and where it runs. */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public int getColor() {
		return mColor;
	}
}
