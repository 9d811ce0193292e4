/* Stand-in for the legacy AdMob AdRequest (not the real library): the app sets nothing on a request, so it keeps nothing. */
package com.google.ads;

/** A request for one ad. */
public class AdRequest {
}
