/*
 * Sets up the rally settings: a user-name field capped at 50 characters and a rally selection
 * list. At start the selection's summary comes from RallyData for the stored rally id. After each
 * change it comes from the list's own entry label.
 */
package com.syrotro.ui.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.text.InputFilter;
import android.widget.EditText;

import com.syrotro.R;
import com.syrotro.data.RallyData;

/**
 * ラリーに関する設定画面
 */
public class PreferenceRallyActivity extends DietPreferenceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = PreferenceRallyActivity.class.getSimpleName();

    private final PreferenceRallyActivity self = this;

    private EditTextPreference rallyUnamePref;
    private ListPreference selectRallyPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_rally_activity);

        rallyUnamePref = (EditTextPreference) getPreferenceScreen().findPreference("pref_key_rally_uname");
        // キーワードの文字列制限
        EditText edt = rallyUnamePref.getEditText();
        final int MAX_LEN = 50;
        InputFilter[] filterArray = new InputFilter[] {
            new InputFilter.LengthFilter(MAX_LEN),
        };
        // setFilters replaces the field's whole filter array, so the length limit is the only
        // filter left on it.
        edt.setFilters(filterArray);

        selectRallyPref = (ListPreference) getPreferenceScreen().findPreference("select_rally");

        // 参加ラリー設定値の初期化を実行
        selectRallyPref.setEntries(R.array.rally_entries_1);
        // Entries and values are set in code before any summary is read, so later getEntry calls
        // look up labels in these arrays.
        selectRallyPref.setEntryValues(R.array.rally_values_1);

        // This resource is the default id that getRallyId is given for when no rally id is stored.
        String ridDef = getString(R.string.no_i18n_rally_select_default);
        // summary は value から description へアクセスして設定
        selectRallyPref.setSummary(RallyData.getRallyName(this, mSettings.getRallyId(ridDef)));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // After a selection the label is read from the list itself; getEntry returns null if the
        // stored value is not among these entry values.
        if (key.equals("select_rally")) {
            // summary は value から display value へアクセスして設定
            selectRallyPref.setSummary(selectRallyPref.getEntry());
        }
    }
}
