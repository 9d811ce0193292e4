/* Stand-in for the mixi Android SDK's HttpMethod (not the real library): only the method the app sends with. */
package jp.mixi.android.sdk;

/** The HTTP method of an API call. */
public enum HttpMethod {
	POST
}
