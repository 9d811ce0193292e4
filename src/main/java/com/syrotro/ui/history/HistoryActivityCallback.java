/*
 * Lets history fragments hand their refresh callbacks to the hosting activity and switch its
 * progress spinner on or off; HistoryActivity stores these callbacks for later refreshes.
 */
package com.syrotro.ui.history;

import com.syrotro.ui.common.DietGraphFragmentCallback;

public interface HistoryActivityCallback {
	public void OnSetHistoryListFragmentCallback(HistoryListFragmentCallback c);
	public void OnSetHistoryGraphFragmentCallback(DietGraphFragmentCallback c);
	public void OnSetProgressCallback(boolean visibility);
}
