/* Stand-in for the mixi Android SDK's Config (not the real library): keeps the client id and selector the app sets. */
package jp.mixi.android.sdk;

/** Settings of a mixi container. */
public class Config {
	/** the app's client id. */
	public String clientId;
	/** which kind of container to use. */
	public int selector;
}
