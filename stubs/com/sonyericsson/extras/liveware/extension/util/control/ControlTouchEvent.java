/* Stand-in for the Sony Smart Extension utils (ControlTouchEvent): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A touch on the accessory's display: action 0 press, 2 release; x, y in display pixels.
 */
public class ControlTouchEvent {
	private final int mAction;
	private final int mX;
	private final int mY;

	public ControlTouchEvent(int action, int x, int y) {
		mAction = action;
		mX = x;
		mY = y;
	}

	public int getAction() {
		return mAction;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
