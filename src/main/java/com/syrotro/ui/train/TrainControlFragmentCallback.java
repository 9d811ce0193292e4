/*
 * Operations the host activity calls on the control fragment to push mode, target, satellite,
 * location, GPS and over-target updates.
 */
package com.syrotro.ui.train;

import com.syrotro.data.LocationData;

public interface TrainControlFragmentCallback {
	public void notifyDataSetChanged();
	public void setMode(int mode);
	public void setTarget(int type, long value);
	public void updateSatellites(int num);
	public void addLocationData(LocationData locationData);
	public void setGpsStatus(int status);
	public void setOverTarget(int targetType);
}
