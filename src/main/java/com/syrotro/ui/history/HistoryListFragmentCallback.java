/*
 * Events the hosting activity relays into the history list: single-row updates, deletes and full
 * reloads.
 */
package com.syrotro.ui.history;

public interface HistoryListFragmentCallback {
	public void onCallUpdateActivityForUpdateData(int trainingId);
	public void onCallUpdateActivityForDeleteData(int position);
	public void onCallUpdateActivityForDeleteAllData();
	public void onCallUpdateActivityForFull();
}
