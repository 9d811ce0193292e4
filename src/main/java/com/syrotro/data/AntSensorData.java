/*
 * Mutable holder for speed, cadence, distance, stride, heart rate and pace readings, each reached
 * through a plain getter and setter.
 */
package com.syrotro.data;

public class AntSensorData {

    /**
     * Fields are boxed and start as null, so a getter returns null until its setter runs, letting
     * callers tell an unset reading from 0; stride alone is a Long.
     */
    private Float speed = null;

    private Float cadence = null;

    private Float distance = null;

    private Long stride = null;

    private Float heartrate = null;

    private Float pace = null;


    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setCadence(Float cadence) {
        this.cadence = cadence;
    }

    public Float getCadence() {
        return cadence;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Float getDistance() {
        return distance;
    }

    public void setStride(Long stride) {
        this.stride = stride;
    }

    public Long getStride() {
        return stride;
    }

    public void setHeartrate(Float heartrate) {
        this.heartrate = heartrate;
    }

    public Float getHeartrate() {
        return heartrate;
    }

    public void setPace(Float pace) {
        this.pace = pace;
    }

    public Float getPace() {
        return pace;
    }
}
