/*
 * Orders LocationData in descending order by latitude or longitude, chosen at construction, so
 * sorting puts the largest coordinate first; LocationData's span helpers rely on that.
 */
package com.syrotro.data;

import java.util.Comparator;

public class LocationDataComparator implements Comparator<LocationData> {

    // tag
    private static final String TAG = LocationDataComparator.class.getSimpleName();

    // self
    private final LocationDataComparator self = this;

    // constant
    public static final int SORT_VAL_LATITUDE = 0;

    public static final int SORT_VAL_LONGITUDE = 1;

    // member
    private int sortValue;


    // constructor
    public LocationDataComparator(int _sortValue) {
        sortValue = _sortValue;
    }

    @Override
    public int compare(LocationData object1, LocationData object2) {
        int ret;

        // descending order
        switch (sortValue) {
        case SORT_VAL_LATITUDE:
            // The arguments are swapped in Double.compare to get descending order; Double.compare
            // ranks NaN above every number, so NaN values sort first.
            ret = Double.compare(object2.getLatitude(), object1.getLatitude());
            break;
        case SORT_VAL_LONGITUDE:
            ret = Double.compare(object2.getLongitude(), object1.getLongitude());
            break;
        default:
            // Any other sortValue treats all pairs as equal, and Arrays.sort on objects is stable,
            // so the input order stays.
            ret = 0;
            break;
        }

        return ret;
    }
}
