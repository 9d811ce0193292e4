/*
 * Opens the simple weight screen, but first starts the separate Bodyrecorder weight activity when
 * that package is installed. The launch passes the shortcut type, unit system and screen theme to
 * that activity. The shortcut type also serves as the request code, so onActivityResult acts on
 * how this screen was opened, not on the result code. The local layout and SimpleWeightFragment
 * are set up whether or not Bodyrecorder was started, and the home button closes the screen.
 */
package com.syrotro.ui.weight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.common.utils.GooglePlayHelper;
import com.syrotro.ui.base.DietFragmentActivity;

public class SimpleWeightActivity extends DietFragmentActivity implements OptionsMenuSelectedListener {
    @SuppressWarnings("unused")
    private static final String TAG = SimpleWeightActivity.class.getSimpleName();
    private final SimpleWeightActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shortcut type defaults to 0 when the extra is absent, and that value becomes the
        // request code below.
        int shortcutType = getIntent().getIntExtra("key_from_shortcut", 0);
        startBodyRecorderIfExist(shortcutType);

        setContentView(R.layout.simple_weight_activity);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        prepareAdLayout(adLayout);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would duplicate it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            SimpleWeightFragment fragment = SimpleWeightFragment.newInstance(args);
            this.addFragment(fragment, true, false);
        }

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void startBodyRecorderIfExist(int shortcutType) {
        if (GooglePlayHelper.isPackageInstalled(this, "com.syrotro.bodyrecorder")) {
            // Bodyrecorderパッケージが存在すれば、Bodyrecorderを起動する
            Intent intent = new Intent();
            intent.setClassName("com.syrotro.bodyrecorder", "com.syrotro.bodyrecorder.ui.weight.WeightActivity");
            intent.putExtra("key_from_shortcut", shortcutType);
            intent.putExtra("key_unit_system", mSettings.getUnitSystem());
            intent.putExtra("key_screen_theme", mSettings.getScreenTheme());
            // Android delivers a result only for a non-negative request code, so a negative
            // shortcut type means onActivityResult is never called for this launch.
            startActivityForResult(intent, shortcutType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is examined and resultCode is ignored. Code 0 finishes without
        // setting a result, so the caller gets RESULT_CANCELED. Codes other than 0 and 2 leave
        // this screen open with the local fragment.
        switch (requestCode) {
            case 0:
                // 何もせずに、RESULT_CANCELを返して終了する
                finish();
                break;
            case 2:
                // If the returned intent has no "key_weight" extra, 70.0 is stored.
                if (data != null) {
                    // 新しく計測された体重を取得する
                    float value = data.getFloatExtra("key_weight", 70.0f);
                    // 設定に保存する
                    mSettings.setWeight(value);
                }
                // RESULT_OKを返して終了
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only the home/up item is handled. The method returns false for others so that they are
        // dispatched further.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * This screen takes no action for OptionsMenuSelectedListener events.
     */
    @Override
    public void onOptionsMenuSelected(int itemId) {
    }
}
