/* Stand-in for the Sony Smart Extension utils (ControlExtension): an accessory display, written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A control of an accessory: the host calls the lifecycle and touch methods; what the extension
 * shows and the vibrations it asks for are kept so that a run can read them back.
 */
public abstract class ControlExtension {
	protected final Context mContext;

	private Bitmap mLastBitmap;
	private Bitmap mScreen;
	private final List<int[]> mVibrations = new ArrayList<int[]>();

	public ControlExtension(Context context, String hostAppPackageName) {
		mContext = context;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSwipe(int direction) {
	}

	public void onTouch(ControlTouchEvent event) {
	}

	/**
	 * Shows a bitmap on the whole display.
	 */
	protected void showBitmap(Bitmap bitmap) {
		synchronized (mVibrations) {
			mLastBitmap = bitmap;
			mScreen = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	/**
	 * Shows a bitmap at x, y over what the display shows.
	 */
	protected void showBitmap(Bitmap bitmap, int x, int y) {
		synchronized (mVibrations) {
			mLastBitmap = bitmap;
			if (mScreen != null) {
				new Canvas(mScreen).drawBitmap(bitmap, x, y, null);
			}
		}
	}

	/**
	 * Vibrates repeats times, onDuration ms on and offDuration ms off.
	 */
	protected void startVibrator(int onDuration, int offDuration, int repeats) {
		synchronized (mVibrations) {
			mVibrations.add(new int[] { onDuration, offDuration, repeats });
		}
	}

	/**
	 * For a run: the last bitmap shown, whole or partial, or null.
	 */
	public Bitmap getLastBitmap() {
		synchronized (mVibrations) {
			return mLastBitmap;
		}
	}

	/**
	 * For a run: the display as it stands (the last whole bitmap with the partial ones drawn over
	 * it), or null before the first whole bitmap.
	 */
	public Bitmap getScreen() {
		synchronized (mVibrations) {
			return mScreen;
		}
	}

	/**
	 * For a run: the vibrations asked for, oldest first, each {onDuration, offDuration, repeats}.
	 */
	public List<int[]> getVibrations() {
		synchronized (mVibrations) {
			return new ArrayList<int[]>(mVibrations);
		}
	}
}
