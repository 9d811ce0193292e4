/* Stand-in for Google Maps' BitmapDescriptor (not the real library): keeps the bitmap or the default-marker hue it was made from. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** The look of a marker. */
public final class BitmapDescriptor {
	private final Bitmap mBitmap;
	private final float mHue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		mBitmap = bitmap;
		mHue = hue;
	}

	/** @return the bitmap, or null for a default marker. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** @return the hue of a default marker (0.0f - 360.0f); NaN for a bitmap. */
	public float getHue() {
		return mHue;
	}
}
