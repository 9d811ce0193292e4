/*
 * Preference screen for three stored sensor IDs, the pref_key_use_hrm checkbox and a wheel
 * circumference value, built on DietPreferenceActivity. onCreate inflates the preference XML,
 * looks up the entries and registers itself as the status listener, so the checkbox is editable
 * only while the status is initial. onResume fills each sensor ID summary from GeneralSettings.
 * Clicking a sensor ID asks for confirmation before clearing it. Clicking the wheel circumference
 * opens a float editor, and when that key changes, onSharedPreferenceChanged refreshes the
 * summary.
 */
package com.syrotro.ui.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.common.MessageDialog;

public class PreferenceAntActivity extends DietPreferenceActivity implements
    Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener, OnStatusChangeListener {
  /** Tag. */
  private static final String TAG = PreferenceAntActivity.class.getSimpleName();

  /** This instance. */
  private final PreferenceAntActivity self = this;

  private CheckBoxPreference useHrm = null;

  private Preference sensorIdSdm = null;

  private Preference sensorIdHrm = null;

  private Preference sensorIdCbsc = null;

  private Preference wheelCircumference = null;

  /**
   * Called when the activity is first created.
   * 
   * @param savedInstanceState If the activity is being re-initialized after previously being shut
   *          down then this Bundle contains the data it most recently supplied in
   *          onSaveInstanceState(Bundle). Otherwise it is null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preference_top_activity);
    // The preferences must be added before the findPreference lookups below, which return null for
    // keys not in the XML.
    addPreferencesFromResource(R.xml.preference_ant_activity);

    useHrm = (CheckBoxPreference) getPreferenceScreen().findPreference(
        "pref_key_use_hrm");

    sensorIdSdm = getPreferenceScreen().findPreference("pref_key_sensor_id_sdm");
    sensorIdSdm.setOnPreferenceClickListener(this);

    sensorIdHrm = getPreferenceScreen().findPreference("pref_key_sensor_id_hrm");
    sensorIdHrm.setOnPreferenceClickListener(this);

    sensorIdCbsc = getPreferenceScreen().findPreference("pref_key_sensor_id_cbsc");
    sensorIdCbsc.setOnPreferenceClickListener(this);

    wheelCircumference = getPreferenceScreen().findPreference(
        "pref_key_wheel_circumference_f");
    wheelCircumference.setOnPreferenceClickListener(this);

    // Fills the summary once at creation; later changes arrive through onSharedPreferenceChanged.
    updateWheelCircumferenceSummary();

    // Status updates arrive only after the service connects in onResume, and they touch useHrm,
    // which is already looked up by this point.
    setOnStatusChangeListener(this);
  }

  @Override
  public void onStatusChanged(int status) {
    // Editable only in the initial (not measuring) state.
    boolean enable = (status == 0);
    // Called with 1 or 2 while a measurement is running or paused, which disables the checkbox; 0
    // enables it again.
    useHrm.setEnabled(enable);
  }

  @Override
  public void onResume() {
    super.onResume();

    // An unset or cleared ID shows as an empty summary instead of the text null that
    // String.valueOf would give.
    String strSensorIdSdm = "";
    if (mSettings.getSensorIdSdm() != null) {
      strSensorIdSdm = String.valueOf(mSettings.getSensorIdSdm());
    }
    sensorIdSdm.setSummary(strSensorIdSdm);

    String strSensorIdHrm = "";
    if (mSettings.getSensorIdHrm() != null) {
      strSensorIdHrm = String.valueOf(mSettings.getSensorIdHrm());
    }
    sensorIdHrm.setSummary(strSensorIdHrm);

    String strSensorIdCbsc = "";
    if (mSettings.getSensorIdCbsc() != null) {
      strSensorIdCbsc = String.valueOf(mSettings.getSensorIdCbsc());
    }
    sensorIdCbsc.setSummary(strSensorIdCbsc);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference == sensorIdSdm) {
      // Confirmation dialog: only the positive button clears the stored ID and blanks its summary.
      new MessageDialog(self, 1,
          0, R.string.message_warning,
          R.string.message_remove_sensor_id) {

        @Override
        public void onPositiveButton() {
          mSettings.setSensorIdSdm(null);
          sensorIdSdm.setSummary("");
        }

        @Override
        public void onNegativeButton() {
          // cancel
        }
      };
    }
    if (preference == sensorIdHrm) {
      // Same confirm-then-clear flow as above, for the second sensor ID.
      new MessageDialog(self, 1,
          0, R.string.message_warning,
          R.string.message_remove_sensor_id) {

        @Override
        public void onPositiveButton() {
          mSettings.setSensorIdHrm(null);
          sensorIdHrm.setSummary("");
        }

        @Override
        public void onNegativeButton() {
          // cancel
        }
      };
    }
    if (preference == sensorIdCbsc) {
      // Same confirm-then-clear flow, for the third sensor ID.
      new MessageDialog(self, 1,
          0, R.string.message_warning,
          R.string.message_remove_sensor_id) {

        @Override
        public void onPositiveButton() {
          mSettings.setSensorIdCbsc(null);
          sensorIdCbsc.setSummary("");
        }

        @Override
        public void onNegativeButton() {
          // cancel
        }
      };
    }
    if (preference == wheelCircumference) {
      // The editor starts from the current stored value for the key
      // pref_key_wheel_circumference_f; a change to that key is picked up by
      // onSharedPreferenceChanged below.
      EditFloatPreferenceDialog d = new EditFloatPreferenceDialog(self, getString(R.string.preference_title_wheel_circumference),
          "pref_key_wheel_circumference_f", mSettings.getWheelCircumference());
      d.show();
    }
    // Returning false lets the default preference click handling run as well.
    return false;
  }

  /**
   * 設定項目の値の変更時の呼び出しメソッド
   * 
   * @param sharedPreferences 設定オブジェクト
   * @param key 値に関連するキー
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only the wheel circumference key is acted on here; the sensor ID summaries are refreshed in
    // onResume and in the clear dialogs instead.
    if (key.equals("pref_key_wheel_circumference_f")) {
      updateWheelCircumferenceSummary();
    }
  }

  private void updateWheelCircumferenceSummary() {
    // Formats the stored value directly with the 0.00 pattern; mUc is not applied, so no unit
    // system conversion happens here.
    wheelCircumference.setSummary(UnitConverter.convertFloatToString("0.00",
        mSettings.getWheelCircumference()));
  }
}
