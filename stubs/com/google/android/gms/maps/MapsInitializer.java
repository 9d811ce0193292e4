/* Stand-in for Google Maps' MapsInitializer (not the real library): the stand-in map needs no set-up, so initialize returns at once. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/** Readies the map classes. */
public final class MapsInitializer {

	/**
	 * Nothing to load for the stand-in; never throws.
	 * @param context Context
	 * @throws GooglePlayServicesNotAvailableException where the services are missing (never here)
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
