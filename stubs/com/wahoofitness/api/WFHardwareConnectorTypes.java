/* Stand-in for the Wahoo ANT+ API (WFHardwareConnectorTypes): written from the app's callers, not the real library. */
package com.wahoofitness.api;

/**
 * Types reported by {@link WFHardwareConnector}.
 */
public class WFHardwareConnectorTypes {

	/**
	 * State of the ANT radio: DISABLED until connectAnt and after destroy, READY in between.
	 */
	public enum WFHardwareState {
		WF_HARDWARE_STATE_DISABLED,
		WF_HARDWARE_STATE_READY,
	}

	/**
	 * Errors passed to {@link WFHardwareConnector.Callback#hwConnAntError(WFAntError)}.
	 */
	public enum WFAntError {
		WF_ANT_ERROR_CLAIM_FAILED,
	}
}
