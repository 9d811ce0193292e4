/* Stand-in for the Sony Smart Extension utils (HostApplicationInfo): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

/**
 * A host application and its accessories.
 */
public class HostApplicationInfo {
	private final String mPackageName;
	private final List<DeviceInfo> mDevices;

	public HostApplicationInfo(String packageName, List<DeviceInfo> devices) {
		mPackageName = packageName;
		mDevices = devices;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public List<DeviceInfo> getDevices() {
		return mDevices;
	}
}
