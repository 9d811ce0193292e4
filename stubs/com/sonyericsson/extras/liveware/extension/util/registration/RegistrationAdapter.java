/* Stand-in for the Sony Smart Extension utils (RegistrationAdapter): the host's registry, written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host side's registry, kept in memory: the host applications a run installs, and the
 * extension configurations and notification sources that extensions register.
 */
public class RegistrationAdapter {

	private static final Map<String, HostApplicationInfo> sHosts = new LinkedHashMap<String, HostApplicationInfo>();
	private static final Map<String, ContentValues> sExtensions = new LinkedHashMap<String, ContentValues>();
	private static final List<ContentValues> sSources = new ArrayList<ContentValues>();

	/**
	 * For a run: a host application is installed with its accessories.
	 */
	public static synchronized void addHostApplication(HostApplicationInfo host) {
		sHosts.put(host.getPackageName(), host);
	}

	/**
	 * The installed host application of that package, or null.
	 */
	public static synchronized HostApplicationInfo getHostApplication(Context context, String hostAppPackageName) {
		return sHosts.get(hostAppPackageName);
	}

	/**
	 * Whether any host application is installed.
	 */
	public static synchronized boolean hasHostApplication() {
		return !sHosts.isEmpty();
	}

	/**
	 * Keeps the extension's configuration and sources, replacing what this package registered
	 * before.
	 */
	public static synchronized void register(Context context, RegistrationInformation information) {
		String packageName = context.getPackageName();
		sExtensions.put(packageName, information.getExtensionRegistrationConfiguration());
		for (int i = 0; i < sSources.size(); i++) {
			if (packageName.equals(sSources.get(i).getAsString("packageName"))) {
				// The row keeps its place so that a source id stays the same.
				sSources.set(i, null);
			}
		}
		for (ContentValues source : information.getSourceRegistrationConfigurations()) {
			int free = sSources.indexOf(null);
			if (free >= 0) {
				sSources.set(free, source);
			} else {
				sSources.add(source);
			}
		}
	}

	/**
	 * The registered configuration of an extension package, or null.
	 */
	public static synchronized ContentValues getExtensionRegistration(String packageName) {
		return sExtensions.get(packageName);
	}

	/**
	 * The registered notification sources; a source's id is its index + 1 (null: a freed row).
	 */
	public static synchronized List<ContentValues> getSourceRegistrations() {
		return new ArrayList<ContentValues>(sSources);
	}
}
