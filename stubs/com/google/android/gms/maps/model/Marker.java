/* Stand-in for Google Maps' Marker (not the real library): keeps the options it was added with; remove() takes it off its map, showInfoWindow() makes it the map's one open info window. */
package com.google.android.gms.maps.model;

/** A marker on a map. */
public final class Marker {
	/** What a marker needs of the map that holds it. */
	public interface Owner {
		void removeMarker(Marker marker);
		void showInfoWindow(Marker marker);
		boolean isInfoWindowShown(Marker marker);
	}

	private final Owner mOwner;
	private final MarkerOptions mOptions;

	public Marker(Owner owner, MarkerOptions options) {
		mOwner = owner;
		mOptions = options;
	}

	public void remove() {
		mOwner.removeMarker(this);
	}

	public void showInfoWindow() {
		mOwner.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mOwner.isInfoWindowShown(this);
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}
}
