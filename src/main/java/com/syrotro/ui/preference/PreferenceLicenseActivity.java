/*
 * Lists license entries built from three parallel string arrays and lets the user open each
 * entry's description as a link. onCreate applies the saved theme, makes one LicenseInfo per title
 * and hands the list to the adapter. A list tap takes the item back from that same adapter and
 * sends its description as the data of a view intent. The action bar home button closes the
 * screen.
 */
package com.syrotro.ui.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.ui.preference.LicenseInfo;
import com.syrotro.common.ui.preference.PreferenceLicenseListAdapter;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;

public class PreferenceLicenseActivity extends SherlockListActivity {
    private static final String TAG = PreferenceLicenseActivity.class.getSimpleName();
    private final PreferenceLicenseActivity self = this;

    private GeneralSettings mSettings;
    private PreferenceLicenseListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSettings = GeneralSettings.getInstance(this);
        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        setTheme(mSettings.getScreenThemeRid());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_license_activity);

        String[] titles = getResources().getStringArray(R.array.license_titles);
        String[] types = getResources().getStringArray(R.array.license_type);
        String[] descripts = getResources().getStringArray(R.array.license_descript);
        ArrayList<LicenseInfo> objects = new ArrayList<LicenseInfo>();
        // The loop runs over titles.length, so the type and description arrays need at least as
        // many items; a shorter array throws an index-out-of-range error.
        for (int i = 0; i < titles.length; i++) {
            LicenseInfo info = new LicenseInfo(titles[i], types[i], descripts[i]);
            objects.add(info);
        }

        mAdapter = new PreferenceLicenseListAdapter(this, objects);
        setListAdapter(mAdapter);

        // アクションバーを設定します。
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {

            // ホームアイコンが選択された場合は終了します。
            case android.R.id.home: {// アプリアイコンタップ時の処理
                finish();
                ret = true;
                break;
            }

            default: {
                // 何もしない
                break;
            }
        }
        // True only for the home item; any other item returns false so it can be handled
        // elsewhere.
        return ret;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            LicenseInfo info = mAdapter.getItem(position);
            // The description string is parsed as the URI to view; any failure here, such as no
            // app able to open it, is caught and the tap simply does nothing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDescript()));
            startActivity(i);
        } catch (Exception e) {
            // 何もしない
        }
    }
}
