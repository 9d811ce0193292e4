/* Stand-in for Google Maps' MarkerOptions (not the real library): keeps position, icon, title, snippet and anchor for GoogleMap.addMarker. */
package com.google.android.gms.maps.model;

/** What a new marker looks like and where it sits. */
public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;
	private String mSnippet;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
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
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}
}
