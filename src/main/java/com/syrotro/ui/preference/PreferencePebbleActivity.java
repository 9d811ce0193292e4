/*
 * Offers two entries that help set up a watch: one opens the store page of the watch's companion
 * app through GooglePlayHelper, the other opens a web page for the watch app. A click is routed by
 * comparing the clicked preference with the two saved fields.
 */
package com.syrotro.ui.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.syrotro.R;
import com.syrotro.common.utils.GooglePlayHelper;

/**
 * PebbleのAppをインストールさせる画面.
 */
public class PreferencePebbleActivity extends DietPreferenceActivity implements Preference.OnPreferenceClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = PreferencePebbleActivity.class.getSimpleName();

    private final PreferencePebbleActivity self = this;

    private Preference installPebblePref;
    private Preference installWatchAppPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_pebble_activity);

        installPebblePref = getPreferenceScreen().findPreference("pref_key_install_pebble");
        installPebblePref.setOnPreferenceClickListener(this);

        installWatchAppPref = getPreferenceScreen().findPreference("pref_key_install_watchapp");
        installWatchAppPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == installPebblePref) {
            installPebble();
        }
        if (preference == installWatchAppPref) {
            installWatchApp();
        }
        // Returning false lets the default click handling continue.
        return false;
    }

    private void installPebble() {
        // The argument is the package name of the app whose store page is opened.
        GooglePlayHelper.startGooglePlay(this, "com.getpebble.android");
    }

    private void installWatchApp() {
        String url = "http://www.allpebble.com/watchapps/187_SmartTraining";
        Uri uri = Uri.parse(url);
        // An ACTION_VIEW intent with an http URI is handled by whichever app the system resolves
        // for it.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(i);
    }

}
