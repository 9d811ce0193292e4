/* Stand-in for the Sony Smart Extension utils (DeviceInfo): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

/**
 * One accessory of a host application.
 */
public class DeviceInfo {
	private final List<DisplayInfo> mDisplays;

	public DeviceInfo(List<DisplayInfo> displays) {
		mDisplays = displays;
	}

	public List<DisplayInfo> getDisplays() {
		return mDisplays;
	}
}
