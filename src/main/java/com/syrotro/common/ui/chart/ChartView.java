/*
 * Draws a line chart with one or more data series, keyed and ordered by a TreeMap. Callers add
 * series through addDataSet; it and onSizeChanged both call calculateOrigins, which splits the
 * view into a legend strip on top, a horizontal axis strip at the bottom, one vertical axis strip
 * on the left and more strips on the right, and the chart area between them. onDraw then reads
 * those shared points to draw, in order, the horizontal axis, the vertical axes with dashed grid
 * lines, the legend and the series lines. Each series supplies its own axis ranges, x-axis type
 * and Paint.
 */
package com.syrotro.common.ui.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.syrotro.common.settings.CommonDefine;
import com.syrotro.dietcommon.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ChartView extends View {

    @SuppressWarnings("unused")
    private static final String TAG = ChartView.class.getSimpleName();

    /**
     * Widths and heights in pixels, read from dimension resources in init; calculateOrigins uses
     * them to reserve each vertical axis strip, the bottom strip and the top legend strip.
     */
    private int W_VA;
    private int H_HA;
    private int H_LG;
    private final ChartView self = this;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Every PointF below is recomputed by calculateOrigins and stays zero until the first size
     * change or addDataSet.
     */
    private PointF mChOrg = new PointF(); // Chart (CH)
    private PointF mChEdg = new PointF(); // Chart (CH), Top left point
    private PointF mHaOrg = new PointF(); // Horizontal Axis Area (HA)
    private PointF mHaEdg = new PointF(); // Horizontal Axis Area (HA), Bottom right point
    private PointF mLgOrg = new PointF(); // Legend Area (LG)
    private PointF mLgEdg = new PointF(); // Legend Area (LG), Top right Point
    /**
     * Holds one start and end corner per series, by index in TreeMap iteration order;
     * drawVAxisArea relies on these lists having the same size as mDataSets.
     */
    private ArrayList<PointF> mVaOrgList = new ArrayList<>();
    private ArrayList<PointF> mVaEdgList = new ArrayList<>();
    private final Paint paintFrm = new Paint();
    private final Paint paintAux = new Paint();

    private float mLegendWidth;
    private float mChartWidthPadding;
    private float mTextHeight;
    private float mTextSizeExExSmall;

    private TreeMap<String, ChartDataSet> mDataSets = new TreeMap<>();
    private String mXAxisTitle = "";
    /**
     * These formats are static, so every instance uses the ones built by the most recent init.
     */
    private static SimpleDateFormat SDF_DAY;
    private static SimpleDateFormat SDF_MONTH;
    private static SimpleDateFormat SDF_YEAR;
    protected static final String LEGEND_FORMAT = "%s(%s)";

    public ChartView(Context context) {
        super(context);
        init(context);
    }

    public ChartView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        Resources r = context.getResources();
        initPaintAux(r);
        initPaintFrame(r);
        W_VA = (int) r.getDimension(R.dimen.chart_w_va);
        H_HA = (int) r.getDimension(R.dimen.chart_h_ha);
        H_LG = (int) r.getDimension(R.dimen.chart_h_lg);
        // The ascent is negative, so the sum is negative; subtracting it from a y coordinate moves
        // text down by about its height.
        mTextHeight = paintFrm.getFontMetrics().descent + paintFrm.getFontMetrics().ascent; // 文字の高さ
        mLegendWidth = r.getDimension(R.dimen.chart_width_legend);
        mChartWidthPadding = r.getDimension(R.dimen.chart_w_padding);
        mTextSizeExExSmall = r.getDimension(R.dimen.text_size_exexsmall);
        SDF_DAY = new SimpleDateFormat(context.getString(R.string.no_i18n_date_format_2));
        SDF_MONTH = new SimpleDateFormat(context.getString(R.string.no_i18n_date_format_yyyy_mm));
        SDF_YEAR = new SimpleDateFormat(context.getString(R.string.no_i18n_date_format_yyyy));
    }

    private void initPaintFrame(Resources r) {
        paintFrm.setTextSize(r.getDimension(R.dimen.text_size_exsmall));
        paintFrm.setAntiAlias(true);
        paintFrm.setColor(r.getColor(R.color.color_chart_frame));
        paintFrm.setStrokeWidth(r.getDimension(R.dimen.chart_stroke_width_frame));
        paintFrm.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initPaintAux(Resources r) {
        float d = r.getDimension(R.dimen.chart_w_padding);
        // Dashes and gaps are all the same length as the chart padding, giving an even dashed
        // pattern for grid lines.
        float[] phase = { d, d, d, d };
        DashPathEffect dashEffect = new DashPathEffect(phase, 1);
        paintAux.setTextSize(r.getDimension(R.dimen.text_size_exsmall));
        paintAux.setAntiAlias(true);
        paintAux.setColor(r.getColor(R.color.color_chart_frame));
        paintAux.setStrokeWidth(r.getDimension(R.dimen.chart_dash_length));
        paintAux.setStrokeCap(Paint.Cap.ROUND);
        paintAux.setPathEffect(dashEffect);
    }

    /**
     * The layout is recomputed on every add, because the number of series changes how many
     * right-side axis strips are reserved.
     */
    protected void addDataSet(String key, ChartDataSet dataSet) {
        mDataSets.put(key, dataSet);
        calculateOrigins();
        if(mDataSets.size() > 0) {
            // The first key in sort order sets the x-axis title, and that same series also drives
            // the horizontal axis ticks.
            mXAxisTitle = mDataSets.get(mDataSets.firstKey()).getTitleX();
        }
    }

    protected TreeMap<String, ChartDataSet> getDataSets() {
        return mDataSets;
    }

    protected void clearDataSet() {
        mDataSets.clear();
    }

    private void calculateOrigins() {
        // With a single series, a right strip is still reserved, so the chart keeps the same width
        // as with two series.
        int size = mDataSets.size() == 1? 2 : mDataSets.size(); // DataSet が1つの場合は2つ分の領域で配置する
        mChOrg.set(W_VA, mHeight - H_HA);
        // Example: width 1000, W_VA 80, three series gives size 3, so the chart's right edge is at
        // 1000 - 2*80 = 840.
        mChEdg.set(mWidth - (size-1) * W_VA, H_LG);
        mHaOrg.set(mChOrg.x, mHeight);
        mHaEdg.set(mChEdg.x, mChOrg.y);
        mLgOrg.set(mChOrg.x, H_LG);
        mLgEdg.set(mWidth, 0f);
        mVaOrgList.clear();
        mVaEdgList.clear();

        for (int i = 0; i < mDataSets.size(); i++) {
            if (i == 0) {
                mVaOrgList.add(new PointF(0f, mChOrg.y));
                mVaEdgList.add(new PointF(mChOrg.x, mChEdg.y));
            } else {
                // Continuing the example, series 1 gets the strip 840 to 920 and series 2 gets 920
                // to 1000, so the strips line up at the right edge.
                mVaOrgList.add(new PointF(mWidth - (size - i) * W_VA, mChOrg.y));
                mVaEdgList.add(new PointF(mWidth - (size - i - 1) * W_VA, mChEdg.y));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        calculateOrigins();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The series lines are drawn last, so they sit on top of the dashed grid lines and the
        // axes.
        canvas.drawColor(Color.WHITE);

        /* 横軸の描画 */
        drawHAxisArea(canvas);
        /* 縦軸の描画 線と数値の表示まで */
        drawVAxisArea(canvas);
        /* 凡例の描画 */
        drawLegendArea(canvas);
        /* 線グラフの描画 */
        drawLineGraph(canvas);
    }

    private void drawHAxisArea(Canvas canvas) {
        if(mDataSets.size() > 0) {
            ChartDataSet dataSet = mDataSets.get(mDataSets.firstKey());
            int xa = dataSet.getValues().size();
            // Maps the point count to a number of tick intervals: two to five points give one
            // fewer interval than points, one point gives two, and more than five points is capped
            // at five.
            if(xa == 1) {
                xa = 2;
            } else if(xa == 2) {
                xa = 1;
            } else if(xa == 3) {
                xa = 2;
            } else if(xa == 4) {
                xa = 3;
            } else if(xa == 5) {
                xa = 4;
            } else if(xa > 5) {
                xa = 5;
            }
            canvas.drawLine(mHaOrg.x, mHaEdg.y, mHaEdg.x, mHaEdg.y, paintFrm);
            // Ticks drop from the chart bottom by one fifth of the strip height. Example: a strip
            // from 540 to 600 gives y = 552.
            float y = mHaOrg.y - 4 * (mHaOrg.y - mHaEdg.y) / 5;
            float x = mHaOrg.x;
            float diffX = (mHaEdg.x - mHaOrg.x) / xa;
            float diffA = (dataSet.getMaxAxisX() - dataSet.getMinAxisX()) / xa;
            float x1;
            float textWidth;
            String memS = "";
            DecimalFormat df = getDecimalFormat(dataSet.getMaxAxisX());
            for(int i = 0; i < xa+1; i++) {
                x1 = mHaOrg.x + i * diffX;
                switch(dataSet.getXAxisType()) {
                    case NUMBER:
                    case MINUTE:
                        // Numeric labels are interpolated evenly between the series' minimum and
                        // maximum x; for the date types, the same value is read as milliseconds
                        // since the epoch.
                        memS = df.format(dataSet.getMinAxisX() + i * diffA);
                        break;
                    case YEAR:
                        memS = SDF_YEAR.format(new Date(Float.valueOf(dataSet.getMinAxisX() + i * diffA).longValue()));
                        break;
                    case MONTH:
                        memS = SDF_MONTH.format(new Date(Float.valueOf(dataSet.getMinAxisX() + i * diffA).longValue()));
                        break;
                    case DAY:
                        memS = SDF_DAY.format(new Date(Float.valueOf(dataSet.getMinAxisX() + i * diffA).longValue()));
                        break;
                }
                textWidth = paintFrm.measureText(memS);
                canvas.drawLine(x1, mHaEdg.y, x1, y, paintFrm);
                // Labels are centred under their tick, and subtracting the negative mTextHeight
                // moves the baseline below the tick's end.
                canvas.drawText(memS, x1 - textWidth / 2, y - mTextHeight, paintFrm);
            }
            // The title is right-aligned to the chart's right edge, with its baseline on the
            // bottom of the view.
            canvas.drawText(mXAxisTitle, mHaEdg.x - paintFrm.measureText(mXAxisTitle), mHaOrg.y, paintFrm);
        }
    }

    /**
     * 縦軸の描画<br/>
     * 先頭の DataSet の軸はチャートの左側に、それ以外の DataSet の軸は右側に並べて描画する。
     * @param canvas 描画先
     */
    private void drawVAxisArea(Canvas canvas) {
        // Left-axis ticks start four fifths of the way across the left strip and end at the
        // chart's left edge, where the labels end.
        float x = 4 * mChOrg.x / 5;
        float y;
        float diffY = (mChOrg.y-mChEdg.y) / 5;
        float diffA;
        float memA;
        int i = 0;
        String memS;
        float textWidth;
        int j;
        DecimalFormat df;
        for(Map.Entry<String, ChartDataSet> entry : mDataSets.entrySet()) {
            ChartDataSet dataSet = entry.getValue();
            diffA = (dataSet.getMaxAxisY() - dataSet.getMinAxisY()) / 5;
            PointF vaOrg = mVaOrgList.get(i);
            PointF vaEdg = mVaEdgList.get(i);
            df = getDecimalFormat(dataSet.getMaxAxisY());
            // Only the first series draws the left axis and the dashed grid lines across the
            // chart; the others get right-side axes through drawRVAxisArea.
            if(i == 0) {
                canvas.drawLine(vaEdg.x, vaOrg.y, vaEdg.x, vaEdg.y, dataSet.getPaint());
                // Six levels split the y range into five equal steps, from getMinAxisY at the
                // bottom to getMaxAxisY at the top.
                for (j = 0; j < 6; j++) {
                    y = vaOrg.y - j * diffY;
                    memA = dataSet.getMinAxisY() + j * diffA;
                    memS = df.format(memA);
                    textWidth = dataSet.getPaint().measureText(memS);
                    canvas.drawLine(x, y, mChOrg.x, y, dataSet.getPaint());
                    // Labels are right-aligned so that they end at the tick's start, and are
                    // lifted by half the text height.
                    canvas.drawText(memS, x - textWidth, y - mTextHeight / 2, dataSet.getPaint());
                    canvas.drawLine(mChOrg.x, y, mChEdg.x, y, paintAux);
                }
            } else {
                drawRVAxisArea(canvas, dataSet, vaOrg, vaEdg, dataSet.getPaint());
            }
            i++;
        }
    }

    private void drawRVAxisArea(Canvas canvas, ChartDataSet dataSet, PointF vaOrg, PointF vaEdg, Paint paint) {
        // Ticks run from the strip's left edge one fifth into the strip, and labels start at the
        // tick end. Example: a strip from 840 to 920 gives x = 856.
        float x = vaOrg.x + 1 * (vaEdg.x - vaOrg.x) / 5;
        float y;
        float diffY = (mChOrg.y-mChEdg.y) / 5;
        float memA;
        int j;
        float diffA = (dataSet.getMaxAxisY() - dataSet.getMinAxisY())/ 5;
        DecimalFormat df = getDecimalFormat(dataSet.getMaxAxisY());
        canvas.drawLine(vaOrg.x, vaOrg.y, vaOrg.x, vaEdg.y, paint);
        for (j = 0; j < 6; j++) {
            y = vaOrg.y - j * diffY;
            memA = dataSet.getMinAxisY() + j * diffA;
            canvas.drawLine(x, y, vaOrg.x, y, paint);
            canvas.drawText(df.format(memA), x, y - mTextHeight / 2, paint);
        }
    }

    private void drawLegendArea(Canvas canvas) {
        // The legend baseline sits halfway down the top strip, because mLgEdg.y is zero.
        float lineY = (mLgOrg.y - mLgEdg.y) / 2;
        float startLineX = mChartWidthPadding;
        float stopLineX;
        float textSizeOrg;
        for(Map.Entry<String, ChartDataSet> entry : mDataSets.entrySet()) {
            ChartDataSet dataSet = entry.getValue();
            Paint p = dataSet.getPaint();
            float legendTextWidth;
            textSizeOrg = p.getTextSize();
            // The series Paint is shared with axis and line drawing, so its text size is shrunk
            // only for the legend and restored at the end of each pass.
            p.setTextSize(mTextSizeExExSmall);
            stopLineX = startLineX + mLegendWidth;
            canvas.drawLine(startLineX, lineY, stopLineX, lineY, p);
            stopLineX += mChartWidthPadding;
            canvas.drawText(dataSet.getTitleY(), stopLineX, lineY, p);
            legendTextWidth = p.measureText(dataSet.getTitleY());
            // Advances past the sample line, the title and two paddings, so entries are laid out
            // left to right in key order.
            startLineX += mLegendWidth + legendTextWidth + mChartWidthPadding * 2;
            p.setTextSize(textSizeOrg);
        }
    }

    private void drawLineGraph(Canvas canvas) {
        PointF oldPoint;
        PointF newPoint;
        Paint p;
        ArrayList<PointF> values;

        for(Map.Entry<String, ChartDataSet> entry : mDataSets.entrySet()) {
            ChartDataSet dataSet = entry.getValue();
            oldPoint = new PointF();
            values = dataSet.getValues();
            p = dataSet.getPaint();
            for(int i = 0; i < values.size(); i++) {
                PointF realPoint = convertToCood(dataSet.getMinAxisX(), dataSet.getMaxAxisX(), dataSet.getMinAxisY(), dataSet.getMaxAxisY(), values.get(i)); // 変換済み
                // The first point is marked with a circle whose radius equals the stroke width, so
                // a series with a single value still shows up.
                if(i == 0) {
                    oldPoint = realPoint;
                    canvas.drawCircle(realPoint.x, realPoint.y, p.getStrokeWidth(), p);
                } else {
                    newPoint = realPoint;
                    // Consecutive values are joined in list order, so the values must already be
                    // sorted by x to get a left-to-right line.
                    canvas.drawLine(oldPoint.x, oldPoint.y, newPoint.x, newPoint.y, p);
                    oldPoint = newPoint;
                }
            }
        }
    }

    /**
     * 値をチャート描画エリア上の座標に変換する。
     * @param minAxisX 左端（チャートの左下）の値
     * @param maxAxisX 右端（チャートの右下）の値
     * @param minAxisY 下端（チャートの右下）の値
     * @param maxAxisY 上端（チャートの右上）の値
     * @param value    変換したい値
     * @return 変換後の値
     */
    private PointF convertToCood(float minAxisX, float maxAxisX, float minAxisY, float maxAxisY, PointF value) {
        // Maps values linearly from the axis range onto the chart rectangle. diffYReal is negative
        // because screen y grows downward, so larger values are drawn higher.
        float diffXAxis = maxAxisX - minAxisX;
        float diffYAxis = maxAxisY - minAxisY;
        float diffXReal = mChEdg.x - mChOrg.x;
        float diffYReal = mChEdg.y - mChOrg.y;
        float factX = diffXReal / diffXAxis;
        float factY = diffYReal / diffYAxis;
        // Example: x range 0 to 10 on chart x 80 to 920 gives factX 84, and the value 5 maps to
        // 5*84 + 80 = 500.
        float rX = value.x * factX + mChOrg.x - minAxisX * factX;
        // Example: y range 0 to 100 on chart y 540 to 40 gives factY -5, and the value 20 maps to
        // -100 + 540 = 440.
        float rY = value.y * factY + mChOrg.y - minAxisY * factY;
        PointF p = new PointF(rX, rY);
        return p;
    }

    /**
     * 数値表示専用。maxAxis の値に応じて DecimalFormat を返す
     */
    private DecimalFormat getDecimalFormat(float maxAxis) {
        DecimalFormat df;
        // Picks one of three CommonDefine formats by the axis maximum, split at 0.1 and at 1.0, so
        // the format depends only on the largest value and not on the range.
        if (maxAxis <= 0.1f) {
            df = CommonDefine.DF2;
        } else if (maxAxis <= 1.0f) {
            df = CommonDefine.DF1;
        } else {
            df = CommonDefine.DF0;
        }
        return df;
    }
}
