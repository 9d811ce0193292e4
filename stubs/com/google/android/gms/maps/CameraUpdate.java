/* Stand-in for Google Maps' CameraUpdate (not the real library): keeps the camera move asked for until GoogleMap applies it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move; made by CameraUpdateFactory. */
public final class CameraUpdate {
	/** a whole new position, or null. */
	final CameraPosition position;
	/** a new target, or null. */
	final LatLng target;
	/** the new zoom with target; NaN to keep the zoom. */
	final float zoom;
	/** an area to fit into the view, or null. */
	final LatLngBounds bounds;
	/** pixels kept free at each edge of the view around bounds. */
	final int padding;

	CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
