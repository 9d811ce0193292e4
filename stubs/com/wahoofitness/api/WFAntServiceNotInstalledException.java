/* Stand-in for the Wahoo ANT+ API (WFAntServiceNotInstalledException): written from the app's callers, not the real library. */
package com.wahoofitness.api;

/**
 * The ANT radio service is not installed.
 */
public class WFAntServiceNotInstalledException extends WFAntException {
	private static final long serialVersionUID = 1L;

	public WFAntServiceNotInstalledException(String message) {
		super(message);
	}
}
