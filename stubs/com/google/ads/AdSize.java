/* Stand-in for the legacy AdMob AdSize (not the real library): keeps a banner's width and height in dp. */
package com.google.ads;

/** The size of an ad. */
public final class AdSize {
	/** the standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** @return width in dp */
	public int getWidth() {
		return mWidth;
	}

	/** @return height in dp */
	public int getHeight() {
		return mHeight;
	}
}
