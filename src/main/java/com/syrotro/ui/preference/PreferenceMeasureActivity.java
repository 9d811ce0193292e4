/*
 * Builds the measurement settings screen and keeps its summaries and enabled states in step with
 * the stored settings. onCreate first narrows the measure-mode choices to the training type and
 * ANT support, then fills each summary from the settings. onSharedPreferenceChanged refreshes the
 * matching summary whenever a key changes, and a measure-mode change also re-derives whether step
 * length can be edited. onStatusChanged greys out the measurement entries while status is not 0.
 */
package com.syrotro.ui.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.ui.preference.IntEditTextPreference;
import com.syrotro.sensor.AntManager;

/**
 * 測定に関する設定画面
 */
public class PreferenceMeasureActivity extends DietPreferenceActivity implements
        Preference.OnPreferenceClickListener, OnStatusChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = PreferenceMeasureActivity.class.getSimpleName();

    private final PreferenceMeasureActivity self = this;

    private ListPreference measureModePref;
    private ListPreference locationServicePref;
    private Preference calibratePedometerPref;
    private Preference stepLengthPref;
    private CheckBoxPreference useOrientationPref;
    private ListPreference intervalPref;
    private IntEditTextPreference gpsAccuracyFilterPref;
    private Preference antPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_measure_activity);

        measureModePref = (ListPreference) getPreferenceScreen().findPreference("pref_key_measure_mode");
        // Entries must be swapped before getEntry is read on the next line, because the summary is
        // looked up among the entries set at that moment; this call may also reset the stored
        // value to "0".
        updateMeasureModePref(mSettings.getTrainingType());
        measureModePref.setSummary(measureModePref.getEntry());

        locationServicePref =
                (ListPreference) getPreferenceScreen().findPreference("pref_key_location_service");
        setLocationServicePrefSummary();

        // キャリブレーション
        calibratePedometerPref = getPreferenceScreen().findPreference("pref_key_calibration_acc");
        calibratePedometerPref.setOnPreferenceClickListener(this);

        // 歩幅
        stepLengthPref = getPreferenceScreen().findPreference("pref_key_step_length_f");
        // Step length opens a custom decimal dialog instead of a built-in editor; its summary
        // shows the value with one decimal place and the unit in parentheses.
        stepLengthPref.setOnPreferenceClickListener(this);
        setStepLengthPrefSummary();

        useOrientationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("use_orientation");

        intervalPref = (ListPreference) getPreferenceScreen().findPreference("key_interval");
        intervalPref.setSummary(intervalPref.getEntry());

        gpsAccuracyFilterPref =
                (IntEditTextPreference) getPreferenceScreen().findPreference("pref_key_gps_accuracy_filter_m");
        setGpsAccuracyFilterPrefSummary();

        antPref = getPreferenceScreen().findPreference("pref_key_category_ant");
        // Without ANT support the entry stays disabled, though it keeps its click listener;
        // onStatusChanged never changes it.
        antPref.setEnabled(AntManager.hasAntSupport(this));
        antPref.setOnPreferenceClickListener(this);

        setOnStatusChangeListener(this);

        // Sets step-length enablement from the stored measure mode. Later status changes disable it,
        // or restore it from the stored mode when status returns to 0.
        updateDependencyForMeasureMode();
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 0 enables these entries (step length as the measure mode allows) and any other
        // status disables them. The location service,
        // GPS filter and ANT entries are not affected.
        boolean z;
        if (status == 0) {
            z = true;
        } else {
            z = false;
        }
        measureModePref.setEnabled(z);
        stepLengthPref.setEnabled(z);
        // Step length is enabled first, then updateDependencyForMeasureMode switches it straight
        // back off for modes 0 and 3; a mode outside 0 to 3 leaves it enabled.
        if (z) {
            updateDependencyForMeasureMode();
        }
        useOrientationPref.setEnabled(z);
        intervalPref.setEnabled(z);
        calibratePedometerPref.setEnabled(z);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == stepLengthPref) {
            showEditStepLengthDialog();
        } else if (preference == calibratePedometerPref) {
            showProgressCalibration();
        } else if (preference == antPref) {
            Intent i = new Intent(this, PreferenceAntActivity.class);
            startActivity(i);
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The parent handler runs before any of the key checks below.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // 測定モード変更された場合表示変更
        if (key.equals("pref_key_measure_mode")) {
            // 表示更新
            measureModePref.setSummary(measureModePref.getEntry());
        }

        // 位置情報サービス変更された場合表示変更
        if (key.equals("pref_key_location_service")) {
            // 表示更新
            setLocationServicePrefSummary();
        }

        // 歩幅変更された場合
        if (key.equals("pref_key_step_length_f")) {
            setStepLengthPrefSummary();
        }

        // 計測間隔変更された場合
        if (key.equals("key_interval")) {
            // 表示更新
            intervalPref.setSummary(intervalPref.getEntry());
        } else {

            // GPS 精度変更された場合
            if (key.equals("pref_key_gps_accuracy_filter_m")) {
                setGpsAccuracyFilterPrefSummary();
            }
            // 測定モード変更された場合依存関係更新
            if (key.equals("pref_key_measure_mode")) {

                // This branch is reached for every key except key_interval, so a measure-mode
                // change gets both the summary refresh above and the step-length update here.
                updateDependencyForMeasureMode();
            }
            // バッテリ残量低下時の自動停止の場合
            else if (key.equals("pref_key_autostop_when_low_battery")) {
                // The setting is read after the change, so false means the box was just unchecked;
                // only then is the notice shown, and both of its buttons do nothing.
                if (!mSettings.getAutoStop()) {
                    // 残量低下時に自動停止のチェックが外された場合、情報表示
                    new MessageDialog(this, 2, 1,
                            R.string.preference_title_autostop_when_low_battery,
                            R.string.preference_summary_autostop_when_low_battery) {

                        @Override
                        public void onPositiveButton() {
                            // 何もしない
                        }

                        @Override
                        public void onNegativeButton() {
                            // 何もしない
                        }
                    };
                }
            }
        }
    }

    /**
     * リスト選択肢の位置情報サービス欄の表示の更新を行います。
     */
    private void setLocationServicePrefSummary() {
        locationServicePref.setSummary(mSettings.getLocationServiceString());
    }

    /**
     * リスト選択肢の歩幅欄の表示の更新を行います。
     */
    private void setStepLengthPrefSummary() {
        // 表示更新
        stepLengthPref.setSummary(new StringBuilder(UnitConverter.convertFloatToString("0.0",
                mUc.getStepLength(mSettings.getStepLength()))).append("(").append(mUc.getUnitString(1))
                .append(")").toString());
    }

    /**
     * リスト選択肢のGPS精度欄の表示の更新を行います。
     */
    private void setGpsAccuracyFilterPrefSummary() {
        // The stored number is shown as it is, with no unit appended.
        gpsAccuracyFilterPref.setSummary(String.valueOf(mSettings.getGpsAccuracyFilterM())); // 表示更新
    }

    /**
     * Setup according to the measure mode.
     */
    private void updateDependencyForMeasureMode() {
        // Modes 1 and 2 allow editing step length, modes 0 and 3 block it, and any other value
        // leaves the current enabled state untouched.
        switch (mSettings.getMeasureMode()) {
            case 0:
                stepLengthPref.setEnabled(false);
                break;
            case 1:
                stepLengthPref.setEnabled(true);
                break;
            case 2:
                stepLengthPref.setEnabled(true);
                break;
            case 3:
                stepLengthPref.setEnabled(false);
                break;
        }
    }

    /**
     * 測定モードを更新します.<br>
     * タイプによるアイテムの変化と、Antセンサの存在による変化の両方を考慮する.
     * 
     * @param type トレーニング種別
     */
    private void updateMeasureModePref(int type) {
        // Each branch sets title, entries and entry values together, then resets the stored value
        // to "0" when it is not among the values that branch accepts. Example: with type 2, a
        // stored "3" becomes "0".
        switch (type) {
            // スイム用
            case 2:
                // タイトルを変更
                measureModePref.setTitle(R.string.preference_title_measure_mode_swim);
                measureModePref.setEntries(R.array.measure_mode_entries_swim);
                measureModePref.setEntryValues(R.array.measure_mode_values_swim);
                if (!measureModePref.getValue().equals("0")) {
                    measureModePref.setValue("0");
                }
                break;
            // タイヤ用
            case 3:
            case 4:
            case 5:
                // タイトルを変更
                measureModePref.setTitle(R.string.preference_title_measure_mode_tire);

                // ANT対応の有無で選択肢を切り替え
                if (AntManager.hasAntSupport(this)) {
                    // ANT対応の場合
                    measureModePref.setEntries(R.array.measure_mode_entries_tire_ant);
                    measureModePref.setEntryValues(R.array.measure_mode_values_tire_ant);
                    if (!measureModePref.getValue().equals("0")
                            && !measureModePref.getValue().equals("3")) {
                        // With ANT support only "0" and "3" are kept; without it, only "0".
                        measureModePref.setValue("0");
                    }
                } else {
                    // ANT非対応の場合
                    measureModePref.setEntries(R.array.measure_mode_entries_tire);
                    measureModePref.setEntryValues(R.array.measure_mode_values_tire);
                    if (!measureModePref.getValue().equals("0")) {
                        measureModePref.setValue("0");
                    }
                }
                break;

            default: // その他
                // タイトルを変更
                measureModePref.setTitle(R.string.preference_title_measure_mode);
                // ANT対応の有無で選択肢を切り替え
                if (AntManager.hasAntSupport(this)) {
                    // ANT対応の場合
                    measureModePref.setEntries(R.array.measure_mode_entries_ant);
                    // The ANT list has no value check, so whatever is stored is kept as it is.
                    measureModePref.setEntryValues(R.array.measure_mode_values_ant);
                } else {
                    // ANT非対応の場合
                    measureModePref.setEntries(R.array.measure_mode_entries);
                    measureModePref.setEntryValues(R.array.measure_mode_values);
                    if (!measureModePref.getValue().equals("0")
                            && !measureModePref.getValue().equals("1")
                            && !measureModePref.getValue().equals("2")) {
                        // Without ANT support only "0", "1" and "2" are kept; for example, a "3"
                        // stored under an ANT list is reset to "0".
                        measureModePref.setValue("0");
                    }
                }
                break;
        }
    }

    /**
     * 歩数計キャリブレーション進捗表示ダイアログを表示します.
     */
    private void showProgressCalibration() {
        // The dialog is created with this activity and shown at once; nothing here waits for its
        // result.
        CalibrationProgressDialog d = new CalibrationProgressDialog(this);
        d.show();
    }

    /**
     * ユーザの歩幅を設定するダイアログを表示します.
     */
    private void showEditStepLengthDialog() {
        // The dialog receives the title, the preference key and the current step length as
        // returned by mUc.getStepLength, so the user edits it in display units.
        EditFloatPreferenceDialog d =
                new EditFloatPreferenceDialog(this, getString(R.string.preference_title_step_length),
                        "pref_key_step_length_f", mUc.getStepLength(mSettings.getStepLength()));
        d.show();
    }
}
