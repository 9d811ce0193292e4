/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not the real library): keeps the error code. */
package com.google.android.gms.common;

/** Thrown when the services can't be used. */
public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	/** the error code. */
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
		this.errorCode = errorCode;
	}
}
