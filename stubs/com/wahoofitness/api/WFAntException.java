/* Stand-in for the Wahoo ANT+ API (WFAntException): written from the app's callers, not the real library. */
package com.wahoofitness.api;

/**
 * An ANT radio error raised by {@link WFHardwareConnector#connectAnt()}.
 */
public class WFAntException extends Exception {
	private static final long serialVersionUID = 1L;

	public WFAntException(String message) {
		super(message);
	}
}
