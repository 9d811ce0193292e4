/*
 * Holds the settings for one waveform filter: a type code chosen from four constants, plus the tap
 * counts and coefficient arrays that type needs. Each setParams method checks the counts against
 * the array lengths and size caps, then sets the type and stores the values through private
 * setters. A caller configures the object with one of them before handing it to the filter.
 * Readers call getType to pick the algorithm, then read only the getters that type fills.
 */
package com.syrotro.pedometer;

/**
 * FilterParam フィルター種別
 *
 */
public class FilterParam {
    // フィルター種別
    /** フィルター種別(なし) */
    public final static int TYPE_FILTER_NONE = 0;
    /** フィルター種別(MovingAverage) */
    public final static int TYPE_FILTER_MA   = 1;
    /** フィルター種別(FIR) */
    public final static int TYPE_FILTER_FIR  = 2;
    /** フィルター種別(IIR) */
    public final static int TYPE_FILTER_IIR  = 3;

    /** フィルター種別 */
    private int type;
    /** フィルター種別取得 */
    public int getType() {
        // An object that no setParams method has touched reports 0, which is TYPE_FILTER_NONE.
        return type;
    }

    // IIRパラメータ
    /** IIRパラメータ(m) */
    private int m;
    /** IIRパラメータ(m)設定 */
    private void setM(int value) throws Exception{
        if(value < 1){
            throw new Exception("param error m < 1");
        }
        this.m = value;
    }
    /** IIRパラメータ(m)取得 */
    public int getM(){
        return this.m;
    }

    /**
     * This is the upper bound on ca's length for IIR, checked in setParamsIIR; the field is static
     * and non-final, so changing it changes the cap for every caller.
     */
    public static int NUM_CA_IIR = 10;
    /** IIRパラメータ(ca) */
    private float[] ca;
    /** IIRパラメータ(ca)設定 */
    private void setCa(float[] value){
        this.ca = value;
    }
    /** IIRパラメータ(ca)取得 */
    public float[] getCa(){
        return this.ca;
    }

    /** IIRパラメータ(n) MAパラメータ(N) */
    private int n;
    /** IIRパラメータ(n) MAパラメータ(N)設定 */
    private void setN(int value) throws Exception{
        if(value < 1){
            throw new Exception("param error n < 1");
        }
        this.n = value;
    }
    /** IIRパラメータ(n) MAパラメータ(N)取得 */
    public int getN(){
        return this.n;
    }

    public static int NUM_CB_IIR = 9;
    /** IIRパラメータ(cb) */
    private float[] cb;
    /** IIRパラメータ(cb)設定 */
    private void setCb(float[] value){
        this.cb = value;
    }
    /** IIRパラメータ(cb)取得 */
    public float[] getCb(){
        return this.cb;
    }

    /** フィルターなし設定 */
    public void setParamsNone(){
        type = TYPE_FILTER_NONE;
    }

    /** MAフィルター設定 */
    public void setParamsMA(int n) throws Exception{
        type = TYPE_FILTER_MA;
        this.setN(n);
    }

    public static int NUM_CA_FIR = 30;
    /** FIRフィルター設定 */
    public void setParamsFIR(int n, float[] ca) throws Exception{
        // The tap count must equal the coefficient count. For example, n=5 with a 5-element ca
        // passes, n=5 with 4 elements throws, and a 31-element ca with n=31 passes this check but
        // fails the cap below.
        if(n != ca.length){
            throw new Exception("FIR param error n != ca.length");
        }
        if(ca.length > NUM_CA_FIR){
            throw new Exception("FIR param error ca.length over the max");
        }
        type = TYPE_FILTER_FIR;
        this.setN(n);
        this.setCa(ca);
    }

    /** IIRフィルター設定 */
    public void setParamsIIR(int m, float[] ca, int n, float[] cb) throws Exception{
        // m pairs with ca (input taps) and n with cb (output taps). For example, m=3 with 3 ca
        // values and n=2 with 2 cb values is accepted, while n=10 with 10 cb values exceeds the
        // cap of 9.
        if(m != ca.length){
            throw new Exception("IIR param error m != ca.length");
        }
        if(n != cb.length){
            throw new Exception("IIR param error n != cb.length");
        }
        if(ca.length > NUM_CA_IIR){
            throw new Exception("IIR param error ca.length over the max");
        }
        if(cb.length > NUM_CB_IIR){
            throw new Exception("IIR param error cb.length over the max");
        }

        type = TYPE_FILTER_IIR;
        this.setM(m);
        this.setCa(ca);
        this.setN(n);
        this.setCb(cb);
    }
}
