/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not the real library): the type MapsInitializer declares; nothing throws it here. */
package com.google.android.gms.common;

/** Thrown when the services can't be used. */
public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;
}
