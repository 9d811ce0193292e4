/*
 * Base preference screen that binds to MeasureService while visible and tracks the service's
 * measuring status for subclasses. onCreate loads GeneralSettings, builds a UnitConverter and
 * applies the theme before the superclass creates the screen, then enables the action bar's up
 * button, which finishes the activity. onResume binds the service and registers for preference
 * changes. Once connected, the callback is registered and the current status is read; later
 * service callbacks update mStatus through setStatus, which forwards the value to any listener a
 * subclass has set. onPause undoes the callback registration, the binding and the preference
 * listener.
 */
package com.syrotro.ui.preference;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;

public class DietPreferenceActivity extends SherlockPreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {
  /** Tag. */
  private static final String TAG = DietPreferenceActivity.class.getSimpleName();

  /** This instance. */
  private final DietPreferenceActivity self = this;

  /** Measure service. */
  private IMeasureService dietServiceBind = null;

  /** General settings. */
  protected GeneralSettings mSettings = null;

  /** UnitConverter. */
  protected UnitConverter mUc = null;

  // 0: initial, 1: measuring, 2: paused
  protected int mStatus = 0;

  /**
   * Single listener slot: a later setOnStatusChangeListener replaces the earlier listener.
   */
  protected OnStatusChangeListener mStatusChangeListener = null;
  
  public void setOnStatusChangeListener(OnStatusChangeListener l) {
    mStatusChangeListener = l;
  }

  /**
   * Set status.
   * @param status
   */
  private void setStatus(int status) {
    // Stored before notifying, so the listener sees the same value in mStatus.
    mStatus = status;
    if (mStatusChangeListener != null) {
      mStatusChangeListener.onStatusChanged(status);
    }
  }

  /**
   * Called when the activity is first created.
   * 
   * @param savedInstanceState If the activity is being re-initialized after previously being shut
   *          down then this Bundle contains the data it most recently supplied in
   *          onSaveInstanceState(Bundle). Otherwise it is null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    mSettings = GeneralSettings.getInstance(this);
    mStatus = 0;

    mUc = new UnitConverter(this, mSettings.getUnitSystem());

    // setTheme has to run before super.onCreate for the theme to apply to the window and its
    // preference views.
    setTheme(mSettings.getScreenThemeRid());
    super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch(item.getItemId()) {
      // The action bar's home item closes this screen; other items return false so other handlers
      // can take them.
      case android.R.id.home:
        finish();
        break;
      default:
        ret = false;
    }
    
    return ret;
  }

  // onResume
  @Override
  public void onResume() {
    super.onResume();

    // Bind measure service.
    Intent i = new Intent(this, MeasureService.class);
    i.putExtra("MODE", 1);
    i.putExtra("key_id", -1);
    // BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives asynchronously
    // after this call returns.
    bindService(i, dietServiceConnection, BIND_AUTO_CREATE);

    mSettings.registerOnSharedPreferenceChangeListener(this);
  }

  // onPause
  @Override
  public void onPause() {
    super.onPause();

    // Unregister call back.
    try {
      // dietServiceBind is still null if the pause comes before the connection was made, and then
      // no callback is unregistered.
      if (dietServiceBind != null) dietServiceBind.unregisterCallback(callback);
    } catch (RemoteException e) {
      Log.e("SmartTraining", "", e);
    }

    // dietServiceConnection is assigned when the object is built and never cleared, so each bind
    // in onResume is paired with this unbind.
    if (dietServiceConnection != null) {
      unbindService(dietServiceConnection);
    }

    mSettings.unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * Empty here; subclasses override it, and the registration in onResume delivers the calls.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }
  
  private ServiceConnection dietServiceConnection = new ServiceConnection() {
    
    public void onServiceConnected(ComponentName comp , IBinder b) {
      try {
        // get service
        dietServiceBind = IMeasureService.Stub.asInterface(b);
        
        // add call back
        dietServiceBind.registerCallback(callback);
        
        // Reads the current status right after registering, so a measurement that is already
        // running is reflected when the screen opens.
        setStatus(dietServiceBind.getStatus());
        
      } catch(RemoteException e) {
        Log.e("SmartTraining", "", e);
      }
    }
    public void onServiceDisconnected(ComponentName comp) {
      // Only clears the reference; mStatus keeps its last value until the next connection.
      dietServiceBind = null;
    }
  };
  
  /**
   * Maps service events to mStatus: start and restart set 1, pause and automatic stop set 2, and
   * stop sets 0. The other events are ignored.
   */
  private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {
    @Override
    public void autoStopMeasure() throws RemoteException {
      setStatus(2);
    }
    
    @Override
    public void updateTrainingData(TrainingData data) throws RemoteException {
      // Nothing to do
    }

    @Override
    public void updateLocation(LocationData locationData, boolean newLatLng) throws RemoteException {
      // Nothing to do
    }
    
    @Override
    public void updateOrientation(float bearing, float pitch, float roll) throws RemoteException {
      // Nothing to do
    }

    @Override
    public void overtheTarget(int targetId) throws RemoteException {
      // Nothing to do
    }

    @Override
    public void updateTargetValue(int type, long value) throws RemoteException {
      // Nothing to do
    }

    @Override
    public void updateSatellites(int satellites) throws RemoteException {
      // Nothing to do
    }
    
    @Override
    public void startMeasure(TrainingData recieveData) throws RemoteException {
      setStatus(1);
    }

    @Override
    public void restartMeasure(TrainingData recieveData) throws RemoteException {
      setStatus(1);
    }
    
    @Override
    public void pauseMeasure(TrainingData recieveData) throws RemoteException {
      setStatus(2);
    }

    @Override
    public void stopMeasure(TrainingData recieveData) throws RemoteException {
      setStatus(0);
    }
    
  };
}
