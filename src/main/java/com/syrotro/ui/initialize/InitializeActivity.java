/*
 * Hosts the first-run setup screens and starts with the today-weight fragment. That fragment is
 * added only when savedInstanceState is null, so a recreated activity keeps the fragments the
 * system restores instead of adding a second one. Setup is marked as done in the settings each
 * time the activity is destroyed.
 */
package com.syrotro.ui.initialize;

import android.os.Bundle;

import com.syrotro.R;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.ui.base.DietFragmentActivity;

public class InitializeActivity extends DietFragmentActivity implements
    OptionsMenuSelectedListener {

    private static final String TAG = InitializeActivity.class.getSimpleName();
    @SuppressWarnings("unused")
    private final InitializeActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialize_activity);

        if (savedInstanceState == null) {
            InitializeTodayWeightFragment weightFragment = InitializeTodayWeightFragment
                .newInstance(new Bundle());
            addFragment(weightFragment, false, false);
        }
    }

    @Override
    public void onOptionsMenuSelected(int itemId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs on every onDestroy, which includes recreation after a configuration change, so
        // the flag is set even if setup was not finished.
        mSettings.setInitialized(true);
    }
}
