/*
 * Holds the user's single active training target (duration, steps, distance or calories) and
 * reports whether a measured value has passed it. GeneralSettings keeps the stored copy, and this
 * object caches the type and the four values. setTargetValue writes the chosen value, zeroes the
 * other three, then reloads the cache. getTargetValue chooses by the cached type but reads the
 * number from settings.
 */
package com.syrotro.utils;

import android.content.Context;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

public class TargetManager {
    /**
     * These codes select the branches of checkTarget, setTargetValue, getTargetValue and
     * getTargetString.
     */
    public static final int TYPE_TARGET_DURATION = 0;
    public static final int TYPE_TARGET_STEPS = 1;
    public static final int TYPE_TARGET_DISTANCE = 2;
    public static final int TYPE_TARGET_CALORIES = 3;

    private GeneralSettings settings;
    private int targetType;
    private long targetValueDuration;
    private int targetValueDistance;
    private int targetValueSteps;
    private int targetValueCalories;

    /**
     * Target values are read once here. checkTarget uses these copies, which setTargetValue
     * updates along with the settings.
     */
    public TargetManager(Context context) {
        this.settings = GeneralSettings.getInstance(context);
        this.targetType = settings.getTargetType();
        this.targetValueDuration = settings.getTargetValueDuration();
        this.targetValueDistance = settings.getTargetValueDistance();
        this.targetValueSteps = settings.getTargetValueSteps();
        this.targetValueCalories = settings.getTargetValueCalories();
    }

    /**
     * A target of 0 means no target and gives false. Otherwise the value must be strictly greater:
     * with a step target of 10000, a value of 10000 gives false and 10001 gives true. An unknown
     * type gives false.
     */
    public boolean checkTarget(int type, long value) {
        boolean ret = false;
        switch (type) {
            case TYPE_TARGET_DURATION:
                if (this.targetValueDuration != 0){
                    ret = value > this.targetValueDuration;
                }
                break;
            case TYPE_TARGET_STEPS:
                // The training type is read from settings on every call, and steps count only
                // while it is 0 or 1. With any other training type a step target never reports as
                // reached.
                if ((this.targetValueSteps != 0) && ((settings.getTrainingType() == 1) || (settings.getTrainingType() == 0))) {
                    ret = value > this.targetValueSteps;
                }
                break;
            case TYPE_TARGET_DISTANCE:
                if (this.targetValueDistance != 0){
                    ret = value > this.targetValueDistance;
                }
                break;
            case TYPE_TARGET_CALORIES:
                if (this.targetValueCalories != 0){
                    ret = value > this.targetValueCalories;
                }
                break;
        }

        return ret;
    }

    /**
     * Reads settings, not the field. setTargetType updates both the settings and the field that
     * getTargetValue switches on.
     */
    public int getTargetType() {
        return this.settings.getTargetType();
    }

    /**
     * Only the type changes here. The cached values stay as they were.
     */
    public void setTargetType(int type) {
        this.targetType = type;
        this.settings.setTargetType(type);
    }

    /**
     * For example, setTargetValue(TYPE_TARGET_STEPS, 8000) stores 8000 steps and zeroes duration,
     * distance and calories. Values other than duration are cast to int, so a value beyond the int
     * range wraps. An unknown type stores the type and leaves all four values at zero.
     */
    public void setTargetValue(int type, long value) {
        this.targetType = type;
        this.settings.setTargetType(type);
        this.settings.setTargetValueDuration(0l);
        this.settings.setTargetValueDistance(0);
        this.settings.setTargetValueSteps(0);
        this.settings.setTargetValueCalories(0);

        switch (type) {
            case TYPE_TARGET_DURATION:
                this.settings.setTargetValueDuration(value);
                break;
            case TYPE_TARGET_STEPS:
                this.settings.setTargetValueSteps((int) value);
                break;
            case TYPE_TARGET_DISTANCE:
                this.settings.setTargetValueDistance((int) value);
                break;
            case TYPE_TARGET_CALORIES:
                this.settings.setTargetValueCalories((int) value);
                break;
        }
        // Reloading from settings keeps the cache equal to what was stored, including the zeros
        // just written.
        this.targetValueDuration = settings.getTargetValueDuration();
        this.targetValueDistance = settings.getTargetValueDistance();
        this.targetValueSteps = settings.getTargetValueSteps();
        this.targetValueCalories = settings.getTargetValueCalories();
    }

    /**
     * An unknown cached type returns 0.
     */
    public long getTargetValue() {
        long value = 0;
        switch (this.targetType) {
            case TYPE_TARGET_DURATION:
                value = settings.getTargetValueDuration();
                break;
            case TYPE_TARGET_STEPS:
                value = this.settings.getTargetValueSteps();
                break;
            case TYPE_TARGET_DISTANCE:
                value = this.settings.getTargetValueDistance();
                break;
            case TYPE_TARGET_CALORIES:
                value = this.settings.getTargetValueCalories();
                break;

        }
        return value;
    }


    /**
     * An unknown type returns an empty string.
     */
    public static String getTargetString(Context context, int type) {
        String ret = "";
        switch (type) {
            case TYPE_TARGET_DURATION:
                ret = context.getString(R.string.string_duration);
                break;
            case TYPE_TARGET_STEPS:
                ret = context.getString(R.string.string_step_count);
                break;
            case TYPE_TARGET_DISTANCE:
                ret = context.getString(R.string.string_distance);
                break;
            case TYPE_TARGET_CALORIES:
                ret = context.getString(R.string.string_calories);
                break;
        }
        return ret;
    }
}
