/*
 * Receives the measurement status from DietPreferenceActivity: 0 initial, 1 measuring, 2 paused.
 */
package com.syrotro.ui.preference;

public interface OnStatusChangeListener {
  public void onStatusChanged(int s);
}
