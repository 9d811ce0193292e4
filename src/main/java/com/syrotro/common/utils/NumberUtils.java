package com.syrotro.common.utils;

public class NumberUtils {
    // tag
    private static final String TAG = NumberUtils.class.getSimpleName();

    // self
    private final NumberUtils self = this;


    // methods
    /**
     * float値を四捨五入
     * @param f float値
     * @param digit 有効桁数
     * @return
     */
    public static float roundFloat(float f, int digit) {
        if (digit < 1) {
            throw new IllegalArgumentException("invalid digit " + digit);
        }
        // digit is one more than the number of decimals kept: digit 1 rounds to an integer and
        // digit 3 to two places, e.g. 1.23456 becomes 123.456, then 123, then 1.23. Math.round
        // rounds halves up, so -2.5 becomes -2.
        int fact = (int)Math.pow(10, digit - 1);
        return (float)Math.round((double) f * fact) / fact;
    }

    /**
     * double値を四捨五入
     * @param d doubel値
     * @param digit 有効桁数
     * @return
     */
    public static double roundDouble(double d, int digit) {
        if (digit < 1) {
            throw new IllegalArgumentException("invalid digit " + digit);
        }
        int fact = (int)Math.pow(10, digit - 1);
        return (double)Math.round(d * fact) / fact;
    }

}
