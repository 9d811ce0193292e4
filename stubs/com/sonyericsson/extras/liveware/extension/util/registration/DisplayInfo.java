/* Stand-in for the Sony Smart Extension utils (DisplayInfo): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.registration;

/**
 * One display of an accessory.
 */
public class DisplayInfo {
	private final int mWidth;
	private final int mHeight;

	public DisplayInfo(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public boolean sizeEquals(int width, int height) {
		return mWidth == width && mHeight == height;
	}
}
