/* Stand-in for Google Maps' BitmapDescriptorFactory (not the real library): makes the looks of markers, which the stand-in map does not draw. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker looks. */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor();
	}

	/** @param hue 0.0f - 360.0f */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
