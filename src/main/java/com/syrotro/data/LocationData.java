/*
 * Carries one recorded position sample (time, coordinates, altitude, speed) together with training
 * values such as distance, heart rate and cadence, plus several row and flag ints. It moves
 * between Android components as a Parcelable. Instances come from the full-field constructor, from
 * an android.location.Location, from a Parcel through CREATOR, or as a copy through newInstance,
 * and getLocation converts back. Static helpers measure the latitude or longitude span of a list
 * by sorting copies with LocationDataComparator, whose descending order puts the largest value
 * first.
 */
package com.syrotro.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationData implements Parcelable {

    private static final long serialVersionUID = -6780445120021772645L;


    // constructor
    private LocationData(Parcel in) {
        // Only CREATOR reaches this constructor, so the field order follows readFromParcel.
        readFromParcel(in);
    }

    /**
     * Builds a separate object by passing values from loc's getters to the new instance's setters;
     * id, trainId and rowId are not passed and stay at their default of 0. A null loc throws
     * NullPointerException.
     */
    public static LocationData newInstance(LocationData loc) {
        LocationData newInstance = new LocationData();

        newInstance.set_count(loc.get_count());
        newInstance.setTimeStamp(loc.getTimeStamp());
        newInstance.setLatitude(loc.getLatitude());
        newInstance.setLongitude(loc.getLongitude());
        newInstance.setAltitude(loc.getAltitude());
        newInstance.setSpeed(loc.getSpeed());
        newInstance.setDistance(loc.getDistance());
        newInstance.setTrainType(loc.getTrainType());
        newInstance.setHeartrate(loc.getHeartrate());
        newInstance.setCadence(loc.getCadence());
        newInstance.setConFlag(loc.getConFlag());
        newInstance.setDeleted(loc.isDeleted());
        newInstance.setParentRowId(loc.getParentRowId());

        return newInstance;
    }


    /**
     * Reads the sixteen fields in exactly the order writeToParcel writes them; the Parcel holds no
     * field names, so adding, removing or reordering a field in one method and not the other
     * shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        trainId = in.readInt();
        _count = in.readInt();
        timeStamp = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        speed = in.readFloat();
        distance = in.readInt();
        trainType = in.readInt();
        heartrate = in.readFloat();
        cadence = in.readFloat();
        conFlag = in.readInt();
        isDeleted = in.readInt();
        parentRowId = in.readInt();
        rowId = in.readInt();        
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(trainId);
        dest.writeInt(_count);
        dest.writeLong(timeStamp);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeInt(distance);
        dest.writeInt(trainType);
        dest.writeFloat(heartrate);
        dest.writeFloat(cadence);
        dest.writeInt(conFlag);
        dest.writeInt(isDeleted);
        dest.writeInt(parentRowId);
        dest.writeInt(rowId);
    }

    /**
     * The Parcelable contract requires this; the platform calls createFromParcel to rebuild an
     * instance and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        public LocationData createFromParcel(Parcel source) {
            return new LocationData(source);
        }
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Leaves every field at its Java default of 0.
     */
    public LocationData() {
        
    }

    // constructor
    public LocationData(long _id, int trainId, int _count, long timeStamp, double latitude, double longitude, double altitude,
            float speed, int distance, int trainType, float heartrate, float cadence, int conFlag, int isDeleted, int parentRowId, int rowId) {
        setId(_id);
        setTrainId(trainId);
        set_count(_count);
        setTimeStamp(timeStamp);
        setLatitude(latitude);
        setLongitude(longitude);
        setAltitude(altitude);
        setSpeed(speed);
        setDistance(distance);
        setTrainType(trainType);
        setHeartrate(heartrate);
        setCadence(cadence);
        setConFlag(conFlag);
        setDeleted(isDeleted);
        setParentRowId(parentRowId);
        setRowId(rowId);
    }

    /**
     * A null location leaves time, coordinates, altitude and speed at 0, which isValidLocation
     * then reports as invalid.
     */
    public LocationData(Location location) {
        if (location != null) {
            setTimeStamp(location.getTime());
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            setAltitude(location.getAltitude());
            setSpeed(location.getSpeed());
        }
    }

    /**
     * Training values are set even when location is null; only the five Location-derived fields
     * depend on it.
     */
    public LocationData(Location location, int distance, int trainType, float heartrate, float cadence, int conFlag) {
        if (location != null) {
            setTimeStamp(location.getTime());
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            setAltitude(location.getAltitude());
            setSpeed(location.getSpeed());
        }

        setDistance(distance);
        setTrainType(trainType);
        setHeartrate(heartrate);
        setCadence(cadence);
        setConFlag(conFlag);
    }

    /**
     * Locationへの変換。
     * @return Location
     */
    public Location getLocation() {
        // 位置情報
        final Location location = new Location("");
        // Only latitude, longitude, altitude, time and speed go into the Location; the other
        // fields of this object are dropped.
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        location.setAltitude(getAltitude());
        location.setTime(getTimeStamp());
        location.setSpeed(getSpeed());

        return location;        
    }

    // 座標0,0を表す、非常に小さい値
    public static final double SPECIAL_LOCATION = 0.000001;

    // member
    private long id;
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    private int trainId;
    public int getTrainId() { return trainId; }
    public void setTrainId(int trainId) { this.trainId = trainId; }

    private int _count;
    public int get_count() { return _count; }
    public void set_count(int _count) { this._count = _count; }

    private long timeStamp;
    public void setTimeStamp(long l) { timeStamp = l; }
    public long getTimeStamp() { return timeStamp; }

    private double latitude;
    public void setLatitude(double d) { latitude = d; }
    public double getLatitude() { return latitude; }

    private double longitude;
    public void setLongitude(double d) { longitude = d; }
    public double getLongitude() { return longitude; }

    private double altitude;
    public void setAltitude(double d) { altitude = d; }
    public double getAltitude() { return altitude; }

    private float speed;
    public void setSpeed(float speed) { this.speed = speed; }
    public float getSpeed() { return speed; }

    private int distance;
    public void setDistance(int distance) { this.distance = distance; }
    public int getDistance() { return distance; }

    private int trainType;
    public void setTrainType(int trainType) { this.trainType = trainType; }
    public int getTrainType() { return trainType; }

    private float heartrate;
    public void setHeartrate(float heartrate) { this.heartrate = heartrate; }
    public float getHeartrate() { return heartrate; }

    private float cadence;
    public void setCadence(float cadence) { this.cadence = cadence; }
    public float getCadence() { return cadence; }

    private int conFlag;
    public void setConFlag(int conFlag) { this.conFlag = conFlag; }
    public int getConFlag() { return conFlag; }

    /**
     * Deletion is kept as an int flag, and its getter isDeleted() returns that int rather than a
     * boolean.
     */
    private int isDeleted = 0;
    public int isDeleted() { return isDeleted; }
    public void setDeleted(int isDeleted) { this.isDeleted = isDeleted; }

    private int parentRowId = 0;
    public int getParentRowId() { return parentRowId; }
    public void setParentRowId(int parentRowId) { this.parentRowId = parentRowId; }

    private int rowId = 0;
    public int getRowId() { return rowId; }
    public void setRowId(int rowId) { this.rowId = rowId; }


    // methods
    /**
     * 位置情報の有効ーチェック。
     * @return
     */
    public boolean isValidLocation() {
        // Returns false only when both coordinates lie within 0.000001 of zero. Latitude 0.0000005
        // with longitude 0 gives false, while latitude 0 with longitude 139.7 gives true, because
        // one coordinate away from zero is enough.
        return !(Math.abs(getLatitude()) < SPECIAL_LOCATION)
                || !(Math.abs(getLongitude()) < SPECIAL_LOCATION);
    }

    /**
     * 緯度の幅を取得する。
     * 
     * @param locs 位置情報の配列
     * @return
     */
    public static double getWidthLatitude(ArrayList<LocationData> locs) {
        // ソート
        final double maxLatitude = getMax(locs, LocationDataComparator.SORT_VAL_LATITUDE);
        final double minLatitude = getMin(locs, LocationDataComparator.SORT_VAL_LATITUDE);
        
        // Latitudes 35.1, 35.4 and 34.9 sort to 35.4, 35.1, 34.9, giving a max of 35.4, a min of
        // 34.9 and a width of 0.5; Math.abs keeps the result non-negative.
        final double widthLati = maxLatitude - minLatitude;

        return Math.abs(widthLati);
    }

    /**
     * 経度の幅を取得する。
     * 
     * @param locs 位置情報の配列
     * @return
     */
    public static double getWidthLongitude(ArrayList<LocationData> locs) {
        // ソート
        final double maxLongitude = getMax(locs, LocationDataComparator.SORT_VAL_LONGITUDE);
        final double minLongitude = getMin(locs, LocationDataComparator.SORT_VAL_LONGITUDE);

        // The same calculation on longitudes: 139.6 and 139.9 give about 0.3.
        final double widthLongi = maxLongitude - minLongitude;

        return Math.abs(widthLongi);
    }

    private static double getMax(ArrayList<LocationData> locs, int sortValue) {
        // Sorts a copy, so the caller's list keeps its order; each call sorts afresh, and an empty
        // list makes sorted[0] throw ArrayIndexOutOfBoundsException.
        LocationData[] sorted = locs.toArray(new LocationData[0]);
        Arrays.sort(sorted, new LocationDataComparator(sortValue));

        double ret;

        switch (sortValue) {
        case LocationDataComparator.SORT_VAL_LATITUDE:
            // The comparator sorts in descending order, so the first element holds the largest
            // value.
            ret = sorted[0].getLatitude();
            break;
        case LocationDataComparator.SORT_VAL_LONGITUDE:
            ret = sorted[0].getLongitude();
            break;
        default:
            // An unrecognised sortValue yields 0.
            ret = 0;
            break;
        }

        return ret;
    }

    private static double getMin(ArrayList<LocationData> locs, int sortValue) {
        LocationData[] sorted = locs.toArray(new LocationData[0]);
        Arrays.sort(sorted, new LocationDataComparator(sortValue));

        double ret;

        switch (sortValue) {
        case LocationDataComparator.SORT_VAL_LATITUDE:
            // In descending order the last element holds the smallest value.
            ret = sorted[sorted.length - 1].getLatitude();
            break;
        case LocationDataComparator.SORT_VAL_LONGITUDE:
            ret = sorted[sorted.length - 1].getLongitude();
            break;
        default:
            ret = 0;
            break;
        }

        return ret;
    }

    @Override
    public String toString() {
        // The output covers only latitude, longitude, altitude and trainType, e.g. "lat: 35.0,
        // lng: 139.0, alt: 10.0, trainType: 1".
        StringBuffer sb = new StringBuffer();
        sb.append("lat: ");
        sb.append(getLatitude());
        sb.append(", lng: ");
        sb.append(getLongitude());
        sb.append(", alt: ");
        sb.append(getAltitude());

        sb.append(", trainType: ");
        sb.append(getTrainType());

        return sb.toString();
    }
}
