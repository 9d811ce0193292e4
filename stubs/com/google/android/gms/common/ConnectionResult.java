/* Stand-in for Google Play services' ConnectionResult (not the real library): only the SUCCESS code. */
package com.google.android.gms.common;

/** Result codes of the services check. */
public class ConnectionResult {
	/** The services are there and usable. */
	public static final int SUCCESS = 0;
}
