/* Stand-in for Google Maps' Polyline (not the real library): keeps the options it was added with; remove() takes it off its map. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A line on a map. */
public final class Polyline {
	/** What a polyline needs of the map that holds it. */
	public interface Owner {
		void removePolyline(Polyline polyline);
	}

	private final Owner mOwner;
	private final PolylineOptions mOptions;

	public Polyline(Owner owner, PolylineOptions options) {
		mOwner = owner;
		mOptions = options;
	}

	public void remove() {
		mOwner.removePolyline(this);
	}

	public List<LatLng> getPoints() {
		return mOptions.getPoints();
	}

	public int getColor() {
		return mOptions.getColor();
	}
}
