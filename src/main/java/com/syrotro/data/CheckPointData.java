/*
 * Plain record whose public fields are set by the constructor in argument order and can be changed
 * directly afterwards.
 */
package com.syrotro.data;

public class CheckPointData {

    // member
    public int id;

    public String name;

    public int latitude;

    public int longitude;

    public int distance;

    public int lank;


    // constructor
    public CheckPointData(int _id, String _name, int _latitude, int _longitude, int _distance, int _lank) {
        id = _id;
        name = _name;
        latitude = _latitude;
        longitude = _longitude;
        distance = _distance;
        lank = _lank;
    }
}
