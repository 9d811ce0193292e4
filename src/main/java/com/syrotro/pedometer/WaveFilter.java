/*
 * Smooths a stream of multi-component samples with one configured filter. process pushes each
 * sample onto the front of a bounded history and passes that history to applyFilter with the first
 * FilterParam in the list. Later list entries only affect how long the history is kept.
 * applyFilter chooses no filtering, moving average, FIR or IIR by the parameter type; for IIR it
 * also keeps its own past outputs between calls, so one instance should be fed a single stream in
 * time order.
 */
package com.syrotro.pedometer;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * WaveFilter 波形フィルター
 *
 */
public class WaveFilter {

    /** コンテキスト */
    protected Context context;
    /** パラメータ */
    public List<FilterParam> params;

    private LinkedList<Float[]> history1 = new LinkedList<Float[]>();
    private LinkedList<Float[]> histY = new LinkedList<Float[]>();

    /**
     * @param context コンテキスト
     * @param params パラメータ
     */
    public WaveFilter(Context context, List<FilterParam> params) {
        this.context = context;
        this.params = params;
        history1 = new LinkedList<Float[]>();
        histY = new LinkedList<Float[]>();
    }


    protected Float[] applyFilter(FilterParam param, List<Float[]> histX) {
        // histX は先頭が最新の入力
        // IIR の出力は histY の先頭に追加する

        int comSize = histX.get(0).length;

        Float[] yy;
        Float[] left  = new Float[comSize];
        Float[] right = new Float[comSize];
        Float[] yyy   = new Float[comSize];

        Float temp = 0.0F;

        switch(param.getType()){
        case FilterParam.TYPE_FILTER_NONE:
            yy = histX.get(0);
            break;
        case FilterParam.TYPE_FILTER_MA:
            // 移動平均フィルタ
            for(int i = 0; i < comSize; i++){
                left[i] = 0.0F;
            }
            for(int i = 0; i < comSize; i++){
                for(int j = 0; j < param.getN(); j++){
                    // Missing history counts as zero but the sum is still divided by N. With N=4
                    // and only two samples a and b, the result is (a+b)/4.
                    temp = histX.size() > j ? histX.get(j)[i] : 0.0F;
                    left[i] += temp;
                }
                left[i] = left[i] / param.getN();
            }
            yy = left;
            break;
        case FilterParam.TYPE_FILTER_FIR:
            // FIRフィルタ
            for(int i = 0; i < comSize; i++){
                left[i] = 0.0F;
            }
            for(int i = 0; i < comSize; i++){
                for(int j = 0; j < param.getN(); j++){
                    temp = histX.size() > j ? histX.get(j)[i] : 0.0F;
                    left[i] += temp * param.getCa()[j];
                }
            }
            yy = left;
            break;
        case FilterParam.TYPE_FILTER_IIR:
            // IIRフィルタ
            temp = 0.0F;
            for(int i = 0; i < comSize; i++){
                left[i]  = 0.0F;
                right[i] = 0.0F;
            }
            // The feed-forward sum weights the newest m inputs with ca, and the feedback sum
            // weights the newest n earlier outputs with cb. The output is their difference, with
            // missing history read as zero.
            for(int i = 0; i < comSize; i++){
                for(int j = 0; j < param.getM(); j++){
                    temp = histX.size() > j ? histX.get(j)[i] : 0.0F;
                    left[i] += temp * param.getCa()[j];
                }
                for(int j = 0; j < param.getN(); j++) {
                    temp = histY.size() < j + 1 ? 0.0F : histY.get(j)[i];
                    right[i] += temp * param.getCb()[j];
                }

                yyy[i] = left[i] - right[i];
            }
            // The new output goes to the front, so on the next call index 0 is the previous
            // output. Trimming to n keeps exactly the outputs that call reads.
            histY.addFirst(yyy);
            while(histY.size() > param.getN()){
                histY.removeLast();
            }
            yy = histY.get(0);
            break;
        default:
            yy = histX.get(0);
            break;
        }
        return yy;
    }


    public Float[] process(Float[] value) {
        // FIXME: パラメータの数に応じて、処理を入れ替え
        history1.addFirst(value);
        // One sample is added per call, so removing one keeps the length at the limit.
        if(history1.size() > this.getHistoryLength()){
            // 数が長い場合は削除する
            history1.removeLast();
        }

        // 先頭のパラメータのみ適用する
        return applyFilter(params.get(0), history1);
    }


    private int getHistoryLength() {
        // At least 30 samples are kept, which covers any ca length the FIR and IIR caps allow at
        // their current values; an MA entry with a larger N raises the limit to that N.
        int ret = 30;
        for(int i = 0; i < params.size(); i++){
            if(params.get(i).getType() == FilterParam.TYPE_FILTER_MA
                    && ret < params.get(i).getN() ) {
                ret = params.get(i).getN();
            }
        }
        if(ret < 1){
            ret = 1;
        }
        return ret;
    }
}
