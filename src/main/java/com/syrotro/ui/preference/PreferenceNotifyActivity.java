/*
 * Shows notification settings for a distance interval and a distance type, and labels the interval
 * in the current unit system. onCreate swaps in the interval labels for that unit system, then
 * builds both summaries. onSharedPreferenceChanged repeats the matching steps when the unit
 * system, the interval or the type changes.
 */
package com.syrotro.ui.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;

/**
 * 通知に関する設定画面.
 */
public class PreferenceNotifyActivity extends DietPreferenceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = PreferenceNotifyActivity.class.getSimpleName();
    private final PreferenceNotifyActivity self = this;
    private ListPreference notifyDistanceIntervalPref;
    private ListPreference notifyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_notify_activity);

        notifyDistanceIntervalPref =
                (ListPreference) getPreferenceScreen().findPreference("pref_key_notify_distance_interval");
        // Entries come first so the shown list matches the unit system; the summary is built from
        // the stored number, not from these entries.
        updateDistanceIntervalPrefEntries();
        updateDistanceIntervalPrefSummary();

        notifyType = (ListPreference) getPreferenceScreen().findPreference("pref_key_notify_distance_type");
        // The stored type is used as an index into the entries, so it has to lie between 0 and the
        // entry count minus one.
        notifyType.setSummary(notifyType.getEntries()[mSettings.getNotifyDistanceType()]);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_key_unit_system")) {
            // A unit change swaps the entry labels and rebuilds the summary with the new unit.
            updateDistanceIntervalPrefEntries();
            updateDistanceIntervalPrefSummary();
        } else if (key.equals("pref_key_notify_distance_interval")) {
            updateDistanceIntervalPrefSummary();
        } else if (key.equals("pref_key_notify_distance_type")) {
            notifyType.setSummary(notifyType.getEntries()[mSettings.getNotifyDistanceType()]);
        }
    }

    /**
     * Update the entries of prescribed distance.<br>
     * 距離設定単位に応じて通知距離設定リストを変更する.<br>
     */
    private void updateDistanceIntervalPrefEntries() {
        UnitConverter uc = new UnitConverter(this, mSettings.getUnitSystem());
        // Unit system 0 picks the kilometre labels and every other value picks the mile labels;
        // only the labels change, not the entry values.
        if (uc.getUnitSystem() == 0) {
            notifyDistanceIntervalPref.setEntries(R.array.notify_distance_interval_entry_km);
        } else {
            notifyDistanceIntervalPref.setEntries(R.array.notify_distance_interval_entry_mile);
        }
    }

    /**
     * 通知設定の表示更新.
     */
    private void updateDistanceIntervalPrefSummary() {
        String unitDist = new UnitConverter(this, mSettings.getUnitSystem()).getUnitString(0);
        // The summary is the stored interval followed directly by the distance unit string, with
        // no space; for example, an interval of 5 and a unit string u give "5u".
        notifyDistanceIntervalPref.setSummary(new StringBuilder(String.valueOf(mSettings.getNotifyDistanceInterval()))
                .append(unitDist).toString());
    }
}
