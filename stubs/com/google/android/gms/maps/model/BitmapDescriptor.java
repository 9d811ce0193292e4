/* Stand-in for Google Maps' BitmapDescriptor (not the real library): the look of a marker, which the stand-in map does not draw. */
package com.google.android.gms.maps.model;

/** The look of a marker. */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
