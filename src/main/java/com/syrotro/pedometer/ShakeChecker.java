/*
 * Detects a shake in a stream of acceleration values by finding a local maximum above a threshold
 * followed, within a time limit, by a local minimum below the negated threshold. isShake is called
 * once per sample in time order and keeps the previous sample and slope between calls. It records
 * the latest peak and trough with their times, and clears them after a detection or once the
 * trough trails the peak by the time limit or more. The constructor writes static fields, so
 * constructing another instance changes the settings for every instance.
 */
package com.syrotro.pedometer;

/**
 * 実行有無判定用のチェック
 *
 */
public class ShakeChecker {
    /** 重力加速度近辺 */
    private static float GRAVITY           = 10.5f;
    private static float BASE_VALUE        = 9.8f;
    /** しきい値 */
    private static float TIME_THRESHOLD          = 1000.0f;
    private static float GRAVITY_THRESHOLD;

    private static float GRAVITY_THRESHOLD_FACTOR = (float)0.1;
    // 前回の加速度と勾配
    private float oldAccValue   = 0;
    private float oldGradient   = 0;


    private float lowPeak  = 0;
    private float highPeak = 0;
    private long  lowPeakTS  = 0;
    private long  highPeakTS = 0;

    private boolean isHighReady = false;
    private boolean isLowReady  = false;

    public ShakeChecker(float grav, float baseValue, float timeThreshold){
        GRAVITY = grav;
        BASE_VALUE = baseValue;
        TIME_THRESHOLD = timeThreshold;
        // For example, grav 10.5 gives a threshold of 1.05, so a peak must exceed 1.05 and a
        // trough must fall below -1.05 once baseValue has been subtracted.
        GRAVITY_THRESHOLD = GRAVITY * GRAVITY_THRESHOLD_FACTOR;
    }

    private void initParams(){
        lowPeak  = 0;
        highPeak = 0;
        lowPeakTS  = 0;
        highPeakTS = 0;
        isHighReady = false;
        isLowReady  = false;
    }

    /**
     * @param accIn 加速度
     * @param timeStamp 時刻
     * @return 実行有無
     */
    public boolean isShake(float accIn, long timeStamp) {
        boolean ret = false;

        float acc = accIn - BASE_VALUE;
        float nowGradient = acc - oldAccValue;

        // 極大値
        if (oldGradient >= 0
                && nowGradient < 0
                && oldAccValue > GRAVITY_THRESHOLD) {
            // The stored time belongs to the current sample, one sample after the extreme whose
            // value is kept.
            highPeakTS = timeStamp;
            highPeak = acc;
            if (oldAccValue != 0) {
                // acc の微分値で極大値を判定しているので
                // 1個前の値をHighPeakにする
                highPeak = oldAccValue;
            }
            isHighReady = true;
        }
        // 極小値
        if (oldGradient <= 0
                && nowGradient > 0
                && oldAccValue < -GRAVITY_THRESHOLD) {
            lowPeakTS = timeStamp;
            lowPeak = acc;
            if (oldAccValue != 0) {
                // acc の微分値で極小値を判定しているので
                // 1個前の値をlowPeakにする
                lowPeak = oldAccValue;
            }
            isLowReady = true;
        }

        // This is positive only when the trough was seen after the peak. For example, a peak of
        // 2.0 at t=100 and a trough of -1.5 at t=400 give 300 and a swing of 3.5, which pass
        // against a limit of 1000 and 2*1.05=2.1.
        long timespan = lowPeakTS - highPeakTS;
        float sa = highPeak - lowPeak;

        if ( isHighReady
                && isLowReady
                && timespan > 0    // 時刻チェック
                && timespan < TIME_THRESHOLD
                // 極大・極小の両方が揃っているとき、
                // 差が2*GRAVITY_THRESHOLD以上あるとき
                // 極大・極小それぞれがGRAVITY_THRESHOLD以下の絶対値を越えたとき
                && sa > 2 * GRAVITY_THRESHOLD
                && highPeak > GRAVITY_THRESHOLD
                && lowPeak < -GRAVITY_THRESHOLD) {
                initParams();
                ret = true;
        }
        else if(timespan >= TIME_THRESHOLD){
            // リセット
            initParams();
        }
        else if(lowPeakTS != 0){
        }

        // This runs after both peak checks, since they compare against the previous sample's value
        // and slope.
        oldGradient = nowGradient;
        oldAccValue = acc;

        return ret;
    }
}
