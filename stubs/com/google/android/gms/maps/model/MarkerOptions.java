/* Stand-in for Google Maps' MarkerOptions (not the real library): keeps position, title and snippet for GoogleMap.addMarker; icon and anchor only shape the drawing, which the stand-in map leaves out. */
package com.google.android.gms.maps.model;

/** What a new marker looks like and where it sits. */
public final class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	/** @param u horizontal point of the icon on the position (0 left, 1 right)
	 *  @param v vertical point of the icon on the position (0 top, 1 bottom) */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
