/* Stand-in for Google Maps' CameraPosition (not the real library): keeps the target, zoom and bearing of a camera. */
package com.google.android.gms.maps.model;

/** Where the map camera looks. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) o;
		return (target == null ? other.target == null : target.equals(other.target))
			&& Float.compare(zoom, other.zoom) == 0 && Float.compare(bearing, other.bearing) == 0;
	}

	@Override
	public int hashCode() {
		return ((target == null ? 0 : target.hashCode()) * 31 + Float.floatToIntBits(zoom)) * 31 + Float.floatToIntBits(bearing);
	}

	/** Builds a camera position, starting empty or from a copy. */
	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;
		private float mBearing;

		public Builder() {
		}

		public Builder(CameraPosition previous) {
			mTarget = previous.target;
			mZoom = previous.zoom;
			mBearing = previous.bearing;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			mBearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mBearing);
		}
	}
}
