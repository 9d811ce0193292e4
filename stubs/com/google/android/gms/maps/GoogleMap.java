/* Stand-in for Google Maps' GoogleMap (not the real library): draws nothing; keeps the markers, polylines, map type and camera it is given so a run can read them back, and keeps the listeners so a run can fire them. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** A map: what is on it and where its camera looks. */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/** zoom range; at zoom z the world is 256 * 2^z dp wide (Web Mercator). */
	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;
	private static final double WORLD_DP = 256.0;

	/** Told when a marker is tapped. */
	public interface OnMarkerClickListener {
		/** @return true when the tap is used up; false lets the map open the info window. */
		boolean onMarkerClick(Marker marker);
	}

	/** Told after the camera has moved. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private Marker mInfoWindowMarker;
	private int mMapType = MAP_TYPE_NORMAL;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
	private OnMarkerClickListener mMarkerClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	private final Marker.Owner mMarkerOwner = new Marker.Owner() {
		@Override
		public void removeMarker(Marker marker) {
			mMarkers.remove(marker);
			if (mInfoWindowMarker == marker) {
				mInfoWindowMarker = null;
			}
		}

		@Override
		public void showInfoWindow(Marker marker) {
			if (mMarkers.contains(marker)) {
				mInfoWindowMarker = marker;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return mInfoWindowMarker == marker;
		}
	};

	private final Polyline.Owner mPolylineOwner = new Polyline.Owner() {
		@Override
		public void removePolyline(Polyline polyline) {
			mPolylines.remove(polyline);
		}
	};

	/** @param view the map's view, whose size newLatLngBounds fits into */
	GoogleMap(View view) {
		mView = view;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkerOwner, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mPolylineOwner, options);
		mPolylines.add(polyline);
		return polyline;
	}

	/** @return the markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** @return the polylines on the map, in the order added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(resolve(update));
	}

	/** Moves at once like moveCamera; the stand-in has no animation. */
	public void animateCamera(CameraUpdate update) {
		setCamera(resolve(update));
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/**
	 * Taps a marker as a user would: the listener is asked first, and when it does not use up the
	 * tap the marker's info window opens.
	 * @param marker a marker of this map
	 * @return what the listener answered (false without one)
	 */
	public boolean clickMarker(Marker marker) {
		boolean consumed = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
		if (!consumed) {
			marker.showInfoWindow();
		}
		return consumed;
	}

	/** Keeps the new camera; a real change is told to the listener on the main thread afterwards. */
	private void setCamera(final CameraPosition next) {
		if (next.equals(mCamera)) {
			return;
		}
		mCamera = next;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(next);
				}
			}
		});
	}

	private CameraPosition resolve(CameraUpdate update) {
		if (update.position != null) {
			return update.position;
		}
		CameraPosition.Builder b = new CameraPosition.Builder(mCamera);
		if (update.bounds != null) {
			return b.target(update.bounds.getCenter()).zoom(fitZoom(update.bounds, update.padding)).build();
		}
		b.target(update.target);
		if (!Float.isNaN(update.zoom)) {
			b.zoom(update.zoom);
		}
		return b.build();
	}

	/** The largest zoom at which bounds fit into the view less padding on each side. */
	private float fitZoom(LatLngBounds bounds, int padding) {
		DisplayMetrics dm = mView.getResources().getDisplayMetrics();
		int width = mView.getWidth() > 0 ? mView.getWidth() : dm.widthPixels;
		int height = mView.getHeight() > 0 ? mView.getHeight() : dm.heightPixels;
		double widthDp = Math.max(width - 2 * padding, 1) / dm.density;
		double heightDp = Math.max(height - 2 * padding, 1) / dm.density;
		double lngPart = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
		double latPart = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoomX = Math.log(widthDp / WORLD_DP / lngPart) / Math.log(2);
		double zoomY = Math.log(heightDp / WORLD_DP / latPart) / Math.log(2);
		return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
