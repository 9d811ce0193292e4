/*
 * Turns a list of training records into as many as three line series on a ChartView: steps,
 * distance and duration. setData first merges the records into one entry per year, month or day,
 * as set by the history summary setting. Then, for each series enabled in GeneralSettings, it
 * builds a legend, a paint in that series' color and a list of points, and stores the dataset
 * under a fixed key. Each point's x is its entry's start time in milliseconds, and its y is the
 * series value in display units. The unit converter is built once, in the constructor, from the
 * unit system in force at that moment.
 */
package com.syrotro.ui.history;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.common.ui.chart.ChartView;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class HistoryChartView extends ChartView{
	private static final String TAG = HistoryChartView.class.getSimpleName();
	private final HistoryChartView self = this;

	/**
	 * Keys for the datasets in ChartView; clearDataSet empties them before each rebuild.
	 */
	private final static String KEY_STEPS = "key_steps";
	private final static String KEY_DISTANCE = "key_distance";
	private final static String KEY_DURATION = "key_duration";

	private GeneralSettings mSettings;
	private UnitConverter mUc;

	/**
	 * Result of the latest summarize call, replaced whole on every setData.
	 */
	private LinkedList<TrainingData> mDataListSum = new LinkedList<TrainingData>();

	/**
	 * Series selectors shared by createPaint (color) and convertToSingleValue (which value becomes
	 * y).
	 */
	public static final int MODE_Y_STEPS = 0;
	public static final int MODE_Y_DISTANCE = 1;
	public static final 	int MODE_Y_DURATION = 2;

	public HistoryChartView(Context context) {
		super(context);
		mSettings = GeneralSettings.getInstance(context);
		// The unit system is read only here, so a later change in settings reaches this view only
		// once it is constructed again.
		mUc = new UnitConverter(context, mSettings.getUnitSystem());
	}

	public HistoryChartView(Context context, AttributeSet attr){
		super(context, attr);
		mSettings = GeneralSettings.getInstance(context);
		mUc = new UnitConverter(context, mSettings.getUnitSystem());
	}

	public void setData(ArrayList<TrainingData> list){
		String titleX;
		mDataListSum = summarize(list, mSettings.getHistorySummary());
		// createTitleX returns a label only for NUMBER or MINUTE summaries; the date summaries
		// give an empty title.
		titleX = this.createTitleX(mSettings.getHistorySummary());

		// データセットをクリア
		this.clearDataSet();

		// Each series is added only while its setting is on; with all three off the chart is
		// invalidated with no datasets.
		if(mSettings.getShowHistoryCounts() == true){
			// The legend reads as the series name followed by its unit in parentheses.
			String legend0 = String.format("%s(%s)", getContext().getString(R.string.string_step_count), mUc.getUnitString(7));
			Paint p0 = this.createPaint(HistoryChartView.MODE_Y_STEPS);
			ChartDataSet ids0 = new ChartDataSet(titleX, 
					legend0,
					convertToValues(mDataListSum, mSettings.getHistorySummary(), MODE_Y_STEPS),
					ChartDataSet.LineType.LINE,
					mSettings.getHistorySummary(),
					ChartDataSet.YAxisType.NUMBER,
					p0
					);
			this.addDataSet(KEY_STEPS, ids0);
		}

		if(mSettings.getShowHistoryDistance() == true){
			String legend1 = String.format("%s(%s)", getContext().getString(R.string.string_distance), mUc.getUnitString(0));
			Paint p1 = this.createPaint(HistoryChartView.MODE_Y_DISTANCE);
			ChartDataSet ids1 = new ChartDataSet(titleX, 
					legend1,
					convertToValues(mDataListSum, mSettings.getHistorySummary(), MODE_Y_DISTANCE),
					ChartDataSet.LineType.LINE,
					mSettings.getHistorySummary(),
					ChartDataSet.YAxisType.NUMBER,
					p1
					);
			this.addDataSet(KEY_DISTANCE, ids1);
		}

		if(mSettings.getShowHistoryDuration() == true){
			String legend2 = String.format("%s(%s)", getContext().getString(R.string.string_duration), mUc.getUnitString(9));
			Paint p2 = this.createPaint(HistoryChartView.MODE_Y_DURATION);
			ChartDataSet ids2 = new ChartDataSet(titleX, 
					legend2,
					convertToValues(mDataListSum, mSettings.getHistorySummary(), MODE_Y_DURATION),
					ChartDataSet.LineType.LINE,
					mSettings.getHistorySummary(),
					ChartDataSet.YAxisType.NUMBER,
					p2
					);
			this.addDataSet(KEY_DURATION, ids2);
		}

		this.invalidate();
	}

	private Paint createPaint(int modeY){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.text_size_exsmall));
		paint.setStrokeWidth(getResources().getDimension(R.dimen.chart_stroke_width_frame));
		paint.setStrokeCap(Paint.Cap.ROUND);

		// Any other modeY keeps the Paint's default color.
		switch(modeY){
		case MODE_Y_STEPS:
			paint.setColor(getResources().getColor(R.color.legend_0));
			break;
		case MODE_Y_DISTANCE:
			paint.setColor(getResources().getColor(R.color.legend_1));
			break;
		case MODE_Y_DURATION:
			paint.setColor(getResources().getColor(R.color.legend_2));
			break;
		}

		return paint;
	}

	private ArrayList<PointF> convertToValues(LinkedList<TrainingData> list, ChartDataSet.XAxisType modeX, int modeY){
		PointF point;
		ArrayList<PointF> values = new ArrayList<PointF>();

		// Null or empty input gives an empty list, never null.
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				point = self.convertToSingleValue(list.get(i), modeX, modeY);
				values.add(point);
			}
			return values;
		}else{
			return values;
		}
	}

	private PointF convertToSingleValue(TrainingData data, ChartDataSet.XAxisType modeX, int modeY){
		PointF point;
		float x = 0;
		float y = 0;

		// Only YEAR, MONTH and DAY set x; any other axis type leaves every point at x 0.
		switch(modeX){
		case YEAR:
		case MONTH:
		case DAY:
			x		= (float)data.getStartTime().getTime();
			break;
		}

		switch(modeY){
		case MODE_Y_STEPS:
			y = Integer.valueOf(data.getCounts()).floatValue();
			break;
		case MODE_Y_DISTANCE:
			// The distance is converted to the unit system chosen in the constructor.
			y = (float)mUc.getViewDistance(data.getDistance());
			break;
		case MODE_Y_DURATION:
			// Divides by 1000, then by 60, turning the span into minutes.
			y = (float)(data.getTimeSpan()/1000/60);	// TODO 時間の扱い
			break;
		}

		point = new PointF(x, y);
		return point;
	}

	private String createTitleX(ChartDataSet.XAxisType xAxisType){
		String titleX = "";

		// Any other axis type returns the empty string.
		switch(xAxisType){
		case NUMBER:
			titleX = mUc.getUnitString(0);
			break;
		case MINUTE:
			titleX = mUc.getUnitString(9);
			break;
		}

		return titleX;
	}


	// TODO 共通化
	private LinkedList<TrainingData> summarize(ArrayList<TrainingData> dataList, ChartDataSet.XAxisType xAxisType){
		Date oldD = null;
		Date nowD = null;
		TrainingData nowData = null;
		LinkedList<TrainingData> dataListSum = new LinkedList<TrainingData>();
		for(int i = 0; i < dataList.size(); i++){
			nowData = dataList.get(i);
			nowD = nowData.getStartTime();
			if(oldD != null){
				// No case here handles axis types other than YEAR, MONTH and DAY, so under those
				// types only the first record reaches the result.
				switch(xAxisType){
				case YEAR:
					if(oldD.getYear() == nowD.getYear()){
						dataListSum.getLast().add(nowData);
					}
					else{
						// Snaps to 1 January, 01:00:00 of that year.
						nowData.getStartTime().setDate(1);
						nowData.getStartTime().setMonth(0);
						nowData.getStartTime().setHours(1);
						nowData.getStartTime().setMinutes(0);
						nowData.getStartTime().setSeconds(0);
						dataListSum.add(nowData);
					}
					break;
				case MONTH:
					if(oldD.getMonth() == nowD.getMonth() &&
							oldD.getYear() == nowD.getYear()){
						dataListSum.getLast().add(nowData);
					}
					else{
						// Snaps to the 1st of the month at 01:00:00.
						nowData.getStartTime().setDate(1);
						nowData.getStartTime().setHours(1);
						nowData.getStartTime().setMinutes(0);
						nowData.getStartTime().setSeconds(0);
						dataListSum.add(nowData);
					}
					break;
				case DAY:
					if(oldD.getDate() == nowD.getDate() &&
							oldD.getMonth() == nowD.getMonth() &&
							oldD.getYear() == nowD.getYear()){
						dataListSum.getLast().add(nowData);
					}
					else{
						// Snaps to 00:01:00 on the same day.
						nowData.getStartTime().setHours(0);
						nowData.getStartTime().setMinutes(1);
						nowData.getStartTime().setSeconds(0);
						dataListSum.add(nowData);
					}
					break;
				}
			}else{
				switch(xAxisType){
				case YEAR:
					nowData.getStartTime().setDate(1);
					nowData.getStartTime().setMonth(0);
					nowData.getStartTime().setHours(1);
					nowData.getStartTime().setMinutes(0);
					nowData.getStartTime().setSeconds(0);
					break;
				case MONTH:
					nowData.getStartTime().setDate(1);
					nowData.getStartTime().setHours(1);
					nowData.getStartTime().setMinutes(0);
					nowData.getStartTime().setSeconds(0);
					break;
				case DAY:
					nowData.getStartTime().setHours(0);
					nowData.getStartTime().setMinutes(1);
					nowData.getStartTime().setSeconds(0);
					break;
				}
				// The first record always opens the first entry.
				dataListSum.add(nowData);
			}
			// Read after any snapping; snapping leaves the year, month or date fields that the
			// next comparison uses unchanged.
			oldD = dataList.get(i).getStartTime();
		}
		return dataListSum;
	}
}
