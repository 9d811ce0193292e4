/* Stand-in for Google Maps' SupportMapFragment (not the real library): its view is an empty FrameLayout and getMap() gives the stand-in GoogleMap that keeps what is drawn. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment that holds a map; may be declared in a layout. */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		mMap = new GoogleMap(view);
		return view;
	}

	/** @return the map, or null before the fragment's view exists. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
