/*
 * Holds a pair of int coordinates, latitude and longitude, fixed at construction: the fields are
 * private and no setters exist, so the values never change afterwards.
 */
package com.syrotro.data;

public class GeoPoint  {
    // tag
    private static final String TAG = GeoPoint.class.getSimpleName();

    // self
    private final GeoPoint self = this;

    // member
    private int mLatitudeE6;

    private int mLongitudeE6;


    // constructor
    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }


    // methods
    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
