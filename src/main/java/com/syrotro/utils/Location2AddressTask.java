/*
 * Converts a latitude/longitude into an address string on a background thread and passes it to the
 * subclass's gotAddress on the UI thread. Callers subclass it, implement gotAddress, and execute
 * it with a LocationData. A null location, no geocoder results, or a geocoder IOException all
 * deliver an empty string.
 */
package com.syrotro.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public abstract class Location2AddressTask extends AsyncTask<LocationData, Integer, String> {
    private Context context;

    public Location2AddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(LocationData... params) {
        // 最初の要素を取得する
        LocationData location = params[0];

        // 緯度経度を住所に変換して返す
        String place = "";
        // Only the first argument is used, and a null location skips the geocoder lookup.
        if (location != null) {
            place = point2Address(this.context, location.getLatitude(), location.getLongitude());
        }

        return place;
    }

    @Override
    protected void onPostExecute(String place) {
        // onPostExecute runs on the UI thread, so gotAddress may touch views.
        this.gotAddress(place);
    }

    private static String point2Address(Context context, double latitude, double longitude) {
        String result = new String();

        try {
            Locale locale = Locale.getDefault();
            Geocoder geocoder = new Geocoder(context, locale);
            // Up to five candidates are requested, but only the first is used.
            ArrayList<Address> addressList = (ArrayList<Address>) geocoder.getFromLocation(latitude, longitude, 5);
            if(addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                StringBuffer strbuf = new StringBuffer();
                // Starts at line 1, so address line 0 is skipped unless no later line exists.
                // Lines are joined without a separator until getAddressLine returns null.
                for (int i=1;;i++) {
                    String buf = address.getAddressLine(i);
                    if (buf == null){
                        break;
                    }
                    strbuf.append(buf);
                }
                result = strbuf.toString();
                if (result.length() == 0 && address.getAddressLine(0) != null) {
                    result = address.getAddressLine(0);
                }
            }
        } catch (IOException e) {
            // The failure is logged and the empty result is returned, so gotAddress still runs.
            Log.e("SmartTraining", "", e);
        }

        return result;
    }

    public abstract void gotAddress(String place);
}
