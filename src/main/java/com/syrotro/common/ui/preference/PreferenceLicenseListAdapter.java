/*
 * Fills each row of the licence list from a LicenseInfo, using the platform's two-line list item.
 */
package com.syrotro.common.ui.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the licences: the title on the first line, the licence type on the second.
 */
public class PreferenceLicenseListAdapter extends ArrayAdapter<LicenseInfo> {
    private static final String TAG = PreferenceLicenseListAdapter.class.getSimpleName();
    final private PreferenceLicenseListAdapter self = this;

    private LayoutInflater mInflater;

    public PreferenceLicenseListAdapter(Context context, ArrayList<LicenseInfo> objects) {
        // The resource id is 0 because getView inflates its own layout and never calls the
        // superclass's view creation.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused, and both of its texts are overwritten below.
        if (v == null) {
            v = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        LicenseInfo info = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(info.getTitle());
        ((TextView) v.findViewById(android.R.id.text2)).setText(info.getType());

        return v;
    }
}
