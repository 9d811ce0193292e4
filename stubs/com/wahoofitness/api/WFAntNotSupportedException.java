/* Stand-in for the Wahoo ANT+ API (WFAntNotSupportedException): written from the app's callers, not the real library. */
package com.wahoofitness.api;

/**
 * The device has no ANT radio.
 */
public class WFAntNotSupportedException extends WFAntException {
	private static final long serialVersionUID = 1L;

	public WFAntNotSupportedException(String message) {
		super(message);
	}
}
