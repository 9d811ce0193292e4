/*
 * Draws a training session as up to four chart series (altitude, speed, heart rate, cadence),
 * built from a TrainingData's location list and stored in ChartView under the KEY_* strings.
 * setTrainingData clears the sets and rebuilds each series that GeneralSettings enables, with a
 * localized "name(unit)" legend, the X-axis type from settings and a per-series colour. recreate
 * reruns that rebuild on the same data so that changed settings take effect. addLocationData
 * appends one point to each existing set instead of rebuilding. convertToSingleValue maps one
 * LocationData to a PointF: X is the converted distance or whole minutes since the first location,
 * and Y depends on the series mode.
 */
package com.syrotro.ui.train;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.common.ui.chart.ChartDataSet.XAxisType;
import com.syrotro.common.ui.chart.ChartView;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Display training data chart.
 */
public class TrainChartView extends ChartView {
    private static final String TAG = TrainChartView.class.getSimpleName();
    private final TrainChartView self = this;

    private static final String KEY_ALTITUDE   = "key_altitude";
    private static final String KEY_SPEED      = "key_speed";
    private static final String KEY_HEARTRATE  = "key_heartrate";
    private static final String KEY_CADENCE    = "key_cadence";

    public static final int MODE_Y_ALTITUDE  = 0;
    public static final int MODE_Y_SPEED     = 1;
    public static final int MODE_Y_HEARTRATE = 2;
    public static final int MODE_Y_CADENCE   = 3;

    private GeneralSettings mSettings;

    private UnitConverter mUc;

    /**
     * Starts as an empty TrainingData, so getTrainingData and recreate have an object to work on
     * before setTrainingData is first called.
     */
    private TrainingData mTrainingData  = new TrainingData();

    public TrainChartView(Context context) {
        super(context);

        // Both constructors set up the same shared settings and a unit converter built from the
        // current unit system.
        mSettings  = GeneralSettings.getInstance(context);
        mUc        = new UnitConverter(context, mSettings.getUnitSystem());
    }

    public TrainChartView(Context context, AttributeSet attr) {
        super(context, attr);

        mSettings = GeneralSettings.getInstance(context);
        mUc = new UnitConverter(context, mSettings.getUnitSystem());
    }

    public TrainingData getTrainingData() {
        return mTrainingData;
    }

    public void addLocationData(LocationData locationData) {
        if (mTrainingData != null) {
            mTrainingData.addLocationData(locationData);
        }

        // Read after the append, so when the list was empty the new point is its own reference and
        // lands at x = 0 on the minute axis.
        LocationData firstLoc = null;
        if (mTrainingData.getLocations().size() > 0) {
            firstLoc = mTrainingData.getLocations().get(0);
        }

        // Only the sets already present receive the point, so series disabled in settings are
        // skipped; the X-axis type is read from settings for each point.
        Iterator<Map.Entry<String, ChartDataSet>> itr = getDataSets().entrySet().iterator();
        while(itr.hasNext()) {
            Map.Entry<String, ChartDataSet> records = itr.next();
            if (records.getKey().equals(self.KEY_ALTITUDE)) {
                records.getValue().addValue(convertToSingleValue(firstLoc, locationData, mSettings.getTrainGraphXAxis(), MODE_Y_ALTITUDE));
            } else if (records.getKey().equals(self.KEY_SPEED)) {
                records.getValue().addValue(convertToSingleValue(firstLoc, locationData, mSettings.getTrainGraphXAxis(), MODE_Y_SPEED));
            } else if (records.getKey().equals(self.KEY_HEARTRATE)) {
                records.getValue().addValue(convertToSingleValue(firstLoc, locationData, mSettings.getTrainGraphXAxis(), MODE_Y_HEARTRATE));
            } else if (records.getKey().equals(self.KEY_CADENCE)) {
                records.getValue().addValue(convertToSingleValue(firstLoc, locationData, mSettings.getTrainGraphXAxis(), MODE_Y_CADENCE));
            }
        }

        // Requests a redraw so the appended points show.
        invalidate();
    }

    /**
     * Recreate the chart view.
     */
    public void recreate() {
        // Rebuilds from the same data so the current visible series and X axis apply.
        setTrainingData(mTrainingData);
    }

    public void setTrainingData(TrainingData trainingData){
        // Keeps the given object itself, so later addLocationData calls append into the caller's
        // TrainingData.
        mTrainingData = trainingData;
        String titleX = createTitleX(mSettings.getTrainGraphXAxis());

        // Clearing first makes disabled series disappear; each call leaves at most four sets.
        clearDataSet();

        // Altitude
        if (mSettings.getShowTrainAltitude()) {
            String legend = String.format("%s(%s)",
                    getContext().getString(R.string.menu_item_axis_altitude),
                    mUc.getUnitString(8));
            Paint p  = createPaint(MODE_Y_ALTITUDE);
            // Altitude is the only series drawn as FILL; the other three use LINE.
            ChartDataSet dataSet = new ChartDataSet(
                    titleX,
                    legend,
                    convertToValues(trainingData.getLocations(), mSettings.getTrainGraphXAxis(), MODE_Y_ALTITUDE),
                    ChartDataSet.LineType.FILL,
                    mSettings.getTrainGraphXAxis(),
                    ChartDataSet.YAxisType.NUMBER,
                    p
            );
            addDataSet(KEY_ALTITUDE, dataSet);
        }

        // Speed
        if (mSettings.getShowTrainSpeed()) {
            String legend = String.format("%s(%s)",
                    getContext().getString(R.string.menu_item_axis_speed),
                    mUc.getUnitString(3));
            Paint p  = createPaint(MODE_Y_SPEED);
            ChartDataSet dataSet = new ChartDataSet(
                    titleX,
                    legend,
                    convertToValues(trainingData.getLocations(), mSettings.getTrainGraphXAxis(), MODE_Y_SPEED),
                    ChartDataSet.LineType.LINE,
                    mSettings.getTrainGraphXAxis(),
                    ChartDataSet.YAxisType.NUMBER,
                    p);
            addDataSet(KEY_SPEED, dataSet);
        }

        // Heart rate
        if (mSettings.getShowTrainHeartRate()) {
            String legend = String.format("%s(%s)",
                    getContext().getString(R.string.menu_item_axis_heartrate),
                    mUc.getUnitString(5));
            Paint p  = createPaint(MODE_Y_HEARTRATE);
            ChartDataSet dataSet = new ChartDataSet(
                    titleX,
                    legend,
                    convertToValues(trainingData.getLocations(), mSettings.getTrainGraphXAxis(), MODE_Y_HEARTRATE),
                    ChartDataSet.LineType.LINE,
                    mSettings.getTrainGraphXAxis(),
                    ChartDataSet.YAxisType.NUMBER,
                    p);
            addDataSet(KEY_HEARTRATE, dataSet);
        }

        // Cadence
        if (mSettings.getShowTrainCadence()) {
            String legend = String.format("%s(%s)",
                    getContext().getString(R.string.menu_item_axis_cadence),
                    mUc.getUnitString(6));
            Paint p  = createPaint(MODE_Y_CADENCE);
            ChartDataSet dataSet = new ChartDataSet(
                    titleX,
                    legend,
                    convertToValues(trainingData.getLocations(), mSettings.getTrainGraphXAxis(), MODE_Y_CADENCE),
                    ChartDataSet.LineType.LINE,
                    mSettings.getTrainGraphXAxis(),
                    ChartDataSet.YAxisType.NUMBER,
                    p);
            addDataSet(KEY_CADENCE, dataSet);
        }

        invalidate();
    }

    /**
     * All series share the text size, stroke width and round cap; only the colour differs, taken
     * from legend_0 to legend_3 by mode. An unknown mode keeps Paint's default colour.
     */
    private Paint createPaint(int modeY) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(getResources().getDimension(R.dimen.text_size_exsmall));
        p.setStrokeWidth(getResources().getDimension(R.dimen.chart_stroke_width_frame));
        p.setStrokeCap(Cap.ROUND);
        switch (modeY) {
            case MODE_Y_ALTITUDE:
                p.setColor(getResources().getColor(R.color.legend_0));
                break;
            case MODE_Y_SPEED:
                p.setColor(getResources().getColor(R.color.legend_1));
                break;
            case MODE_Y_HEARTRATE:
                p.setColor(getResources().getColor(R.color.legend_2));
                break;
            case MODE_Y_CADENCE:
                p.setColor(getResources().getColor(R.color.legend_3));
                break;
        }

        return p;
    }

    /**
     * Convert time-depend data list to time and single data list.
     * @param locs  LocationData
     * @param modeX X Axis mode.
     * @param modeY Y Axis mode. One of the MODE_Y_* constants.
     * @return  Time and single data list.
     */
    private ArrayList<PointF> convertToValues(ArrayList<LocationData> locs, XAxisType modeX, int modeY) {
        ArrayList<PointF> values = new  ArrayList<PointF>();

        // A null or empty list yields an empty series rather than an error.
        if (locs != null && locs.size() > 0) {
            // Every point is measured against the first location's timestamp.
            LocationData firstLoc = locs.get(0);

            for (int i=0; i < locs.size(); i++) {
                values.add(convertToSingleValue(firstLoc, locs.get(i), modeX, modeY));
            }
        }

        return values;
    }

    private PointF convertToSingleValue(LocationData firstLoc,
                                        LocationData loc,
                                        XAxisType modeX,
                                        int modeY) {

        // With no reference location, first stays 0 and the minute axis uses the raw timestamp
        // converted to minutes.
        long first = 0;
        if (firstLoc != null) {
            first = firstLoc.getTimeStamp();
        }

        // X axis
        float x = 0;
        // Any other XAxisType leaves x at 0.
        switch (modeX) {
            case NUMBER:
                x = mUc.getViewDistance(Float.valueOf(loc.getDistance()));
                break;
            case MINUTE:
                // Integer division truncates to whole minutes: 150000 ms after the first point
                // gives 150 s, then 2, so points within the same minute share an x.
                x = ((loc.getTimeStamp() - first) / 1000) / 60;
                break;
        }

        // Y axis
        float y = 0;
        switch (modeY) {
            case MODE_Y_ALTITUDE:
                // When the converter's unit system is 1, altitude goes through convertMToFt;
                // otherwise the raw altitude is used as a float.
                if (mUc.getUnitSystem() == 1) {
                    y = mUc.convertMToFt(
                            Double.valueOf(loc.getAltitude()).floatValue()
                        );
                } else {
                    y= Double.valueOf(loc.getAltitude()).floatValue();
                }
                break;
            case MODE_Y_SPEED:
                // Speed goes through the converter, while heart rate and cadence are plotted
                // unconverted.
                y= mUc.getViewSpeed(loc.getSpeed());
                break;
            case MODE_Y_HEARTRATE:
                y= loc.getHeartrate();
                break;
            case MODE_Y_CADENCE:
                y= loc.getCadence();
                break;
        }

        PointF p = new PointF(x ,y);
        return p;
    }

    /**
     * Return string display for title of X Axis.
     */
    private String createTitleX(XAxisType modeX) {

        // Stays empty for an X-axis type not listed below.
        String titleX = "";
        switch (modeX) {
            case NUMBER:
                titleX = mUc.getUnitString(0);
                break;
            case MINUTE:
                titleX = mUc.getUnitString(9);
                break;
        }

        return titleX;
    }
}
