/*
 * Holds one chart series of PointF points with its titles, line style, paint and axis types, and
 * derives from the points both their raw x/y extremes and rounded axis bounds. Each setValues or
 * addValue call reruns updateGraphRange, which sorts a copy of the points to find the extremes,
 * then rounds or widens them by axis type. The public bound setters only hold until the next
 * change to the points recomputes everything.
 */
package com.syrotro.common.ui.chart;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ChartDataSet {
	@SuppressWarnings("unused")
	private static final String TAG = ChartDataSet.class.getSimpleName();

	public enum LineType {
		LINE, FILL
	}

	/**
	 * Integer codes map one-to-one to constants; YEAR, MONTH, DAY and MINUTE treat x as a time
	 * value, NUMBER as a plain number.
	 */
	public enum XAxisType {
		NUMBER(0), MINUTE(1), YEAR(2), MONTH(3), DAY(4);

		private int mValue;

		private XAxisType(int value) {
			mValue = value;
		}

		public int getIntValue() {
			return mValue;
		}

		/**
		 * Linear search over the constants; returns null when no constant carries the given code,
		 * so callers must check the result.
		 */
		public static XAxisType valueOf(int value) {
			for (XAxisType l : XAxisType.values()) {
				if (l.getIntValue() == value) {
					return l;
				}
			}
			return null;
		}
	}

	public enum YAxisType {
		NUMBER(0);

		private int mValue;

		private YAxisType(int value) {
			mValue = value;
		}

		public int getIntValue() {
			return mValue;
		}

		/**
		 * Same lookup as XAxisType.valueOf(int): null for any code other than 0.
		 */
		public static YAxisType valueOf(int value) {
			for (YAxisType l : YAxisType.values()) {

				if (l.getIntValue() == value) {
					return l;
				}
			}
			return null;
		}
	}

	/**
	 * Sorts points in descending order of x or y.
	 */
	private class MyComparator implements Comparator<PointF> {
		public static final int SORT_MODE_X = 0;

		public static final int SORT_MODE_Y = 1;

		private int mSortMode = SORT_MODE_X;

		public MyComparator(int sortMode) {
			this.mSortMode = sortMode;
		}

		/**
		 * Subtracting lhs from rhs makes larger values sort first, e.g. lhs.x=2, rhs.x=5 gives
		 * dif=3 and returns 1, placing lhs after rhs. A NaN difference falls through to 0.
		 */
		@Override
		public int compare(PointF lhs, PointF rhs) {

			int ret = 0;

			if (mSortMode == SORT_MODE_X) {
				float dif = rhs.x - lhs.x;
				if (dif > 0.0) {
					ret = 1;
				} else if (dif < 0.0) {
					ret = -1;
				} else {
					ret = 0;
				}
			} else {
				float dif = rhs.y - lhs.y;
				if (dif > 0.0) {
					ret = 1;
				} else if (dif < 0.0) {
					ret = -1;
				} else {
					ret = 0;
				}
			}
			return ret;

		}
	}

	/**
	 * The axis types are set before the values because setValues runs updateGraphRange, which
	 * switches on both axis types.
	 */
	public ChartDataSet(String titleX, String titleY, ArrayList<PointF> values,
			LineType lineType, XAxisType xAxisType, YAxisType yAxisType,
			Paint paint) {
		setTitleX(titleX);
		setTitleY(titleY);
		setXAxisType(xAxisType);
		setYAxisType(yAxisType);
		setValues(values);
		setLineType(lineType);
		setPaint(paint);

	}

	public String getTitleY() {
		return mTitleY;
	}

	public void setTitleY(String titleY) {
		this.mTitleY = titleY;
	}

	public ArrayList<PointF> getValues() {
		return mValues;
	}

	public void setValues(ArrayList<PointF> values) {

		this.mValues = values;
		updateGraphRange();
	}

	/**
	 * Requires a non-null list already set; every added point triggers a full range recomputation,
	 * including a sort.
	 */
	public void addValue(PointF value) {
		this.mValues.add(value);
		updateGraphRange();
	}

	public LineType getLineType() {
		return mLineType;
	}

	public void setLineType(LineType lineType) {
		this.mLineType = lineType;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setPaint(Paint paint) {
		this.mPaint = paint;
	}

	public XAxisType getXAxisType() {
		return mXAxisType;
	}

	private void setXAxisType(XAxisType xAxisType) {
		this.mXAxisType = xAxisType;
	}

	public YAxisType getYAxisType() {
		return mYAxisType;
	}

	private void setYAxisType(YAxisType yAxisType) {
		this.mYAxisType = yAxisType;
	}

	/**
	 * With no points the ranges fall back to 0..1 so a chart still has a non-empty span. Otherwise
	 * both axis types must be non-null, since a switch on a null enum throws NullPointerException.
	 */
	private void updateGraphRange() {
		if (mValues == null || mValues.size() == 0) {
			mMinValueX = 0.0f;
			mMaxValueX = 1.0f;
			mMinValueY = 0.0f;
			mMaxValueY = 1.0f;
			mMinAxisX = 0.0f;
			mMaxAxisX = 1.0f;
			mMinAxisY = 0.0f;
			mMaxAxisY = 1.0f;
			return;
		}

		final ChartDataSet self = this;

		// Sorting a copy leaves the caller's point order in mValues untouched.
		ArrayList<PointF> sortValues = new ArrayList<PointF>(mValues);

		// Descending order: the first element holds the maximum
		Collections.sort(sortValues, self.new MyComparator(
				MyComparator.SORT_MODE_X));

		mMaxValueX = sortValues.get(0).x;
		mMinValueX = sortValues.get(sortValues.size() - 1).x;

		Collections.sort(sortValues, self.new MyComparator(
				MyComparator.SORT_MODE_Y));

		mMaxValueY = sortValues.get(0).y;
		mMinValueY = sortValues.get(sortValues.size() - 1).y;

		// X軸
		Calendar cmax, cmin;
		switch (mXAxisType) {
		case NUMBER:
			mMaxAxisX = Double.valueOf(
					roundUpUpperNumber(Float.valueOf(mMaxValueX).doubleValue()))
					.floatValue();
			mMinAxisX = Double.valueOf(
					roundUpLowerNumber(Float.valueOf(mMinValueX).doubleValue()))
					.floatValue();
			break;
		case YEAR:
			mMaxAxisX = mMaxValueX;
			mMinAxisX = mMinValueX;

			// A span under 0.01 means in practice a single time value; x is read as epoch
			// milliseconds and the axis is widened by one year each side so it has width.
			if (Math.abs(mMaxValueX - mMinValueX) < 0.01) {
				cmax = Calendar.getInstance();
				cmax.setTimeInMillis((long) mMaxValueX);
				cmax.add(Calendar.YEAR, 1);

				cmin = Calendar.getInstance();
				cmin.setTimeInMillis((long) mMinValueX);
				cmin.add(Calendar.YEAR, -1);

				mMaxAxisX = cmax.getTimeInMillis();
				mMinAxisX = cmin.getTimeInMillis();
			}

			break;
		case MONTH:
			mMaxAxisX = mMaxValueX;
			mMinAxisX = mMinValueX;

			if (Math.abs(mMaxValueX - mMinValueX) < 0.01) {
				cmax = Calendar.getInstance();
				cmax.setTimeInMillis((long) mMaxValueX);
				cmax.add(Calendar.MONTH, 1);

				cmin = Calendar.getInstance();
				cmin.setTimeInMillis((long) mMinValueX);
				cmin.add(Calendar.MONTH, -1);

				mMaxAxisX = cmax.getTimeInMillis();
				mMinAxisX = cmin.getTimeInMillis();
			}

			break;
		// Both bounds here start from mMaxValueX, which equals the minimum to within 0.01 in this
		// branch, and are widened by one day each way.
		case DAY:
			mMaxAxisX = mMaxValueX;
			mMinAxisX = mMinValueX;

			if (Math.abs(mMaxValueX - mMinValueX) < 0.01) {
				cmax = Calendar.getInstance();
				cmax.setTimeInMillis((long) mMaxValueX);
				cmax.add(Calendar.DATE, 1);

				cmin = Calendar.getInstance();
				cmin.setTimeInMillis((long) mMaxValueX);
				cmin.add(Calendar.DATE, -1);

				mMaxAxisX = cmax.getTimeInMillis();
				mMinAxisX = cmin.getTimeInMillis();
			}

			break;
		// Upper bound is snapped to a multiple of 30 above the maximum; the lower bound is always
		// 0.
		case MINUTE:
			mMaxAxisX = Double.valueOf(
					roundUpUpperMinute(Float.valueOf(mMaxValueX).doubleValue()))
					.floatValue();
			mMinAxisX = Double.valueOf(
					roundUpLowerMinute(Float.valueOf(mMinValueX).doubleValue()))
					.floatValue();

			break;
		}

		// Y軸
		switch (mYAxisType) {
		case NUMBER:
			mMaxAxisY = Double.valueOf(
					roundUpUpperNumber(Float.valueOf(mMaxValueY).doubleValue()))
					.floatValue();
			mMinAxisY = Double.valueOf(
					roundUpLowerNumber(Float.valueOf(mMinValueY).doubleValue()))
					.floatValue();

			break;
		}

	}

	/**
	 * Rounds a positive value up to the next multiple of its leading power of ten. For 37: log10
	 * is 1.57, truncated to 1, coefficient 10, and i climbs to 4, giving 40. For 0.37: log10 -0.43
	 * truncates to 0, the below-one step lowers it to -1, coefficient 0.1, result 0.4. Negative
	 * input yields 0 and zero yields 1.
	 */
	private static double roundUpUpperNumber(double dValue) {

		if (dValue > 0) {
			double log10 = Math.log10(Math.abs(dValue));

			int iLog10 = Double.valueOf(log10).intValue();
			if (Math.abs(dValue) < 1) {
				iLog10--;
			}
			double dCoef = Math.pow(10, iLog10);

			int i = 0;
			while (i * dCoef < dValue) {
				i++;
			}
			return i * dCoef;
		} else if (dValue < 0) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * Mirror of roundUpUpperNumber for negatives: -37 gives coefficient -10 and i stops at 4,
	 * returning -40. Any value at or above zero yields 0, so a NUMBER axis always includes zero.
	 */
	private static double roundUpLowerNumber(double dValue) {

		if (dValue > 0) {
			return 0;
		} else if (dValue < 0) {
			double log10 = Math.log10(Math.abs(dValue));

			int iLog10 = Double.valueOf(log10).intValue();
			if (Math.abs(dValue) < 1) {
				iLog10--;
			}

			double dCoef = -Math.pow(10, iLog10);

			int i = 0;
			while (i * dCoef > dValue) {
				i++;
			}
			return i * dCoef;
		} else {
			return 0;
		}
	}

	/**
	 * Steps by 30 and always lands strictly above the input: 45 gives (int)1.5+1=2, returning 60,
	 * and an exact 60 gives 3, returning 90. Negative input yields 0 and zero yields 1.
	 */
	private static double roundUpUpperMinute(double dValue) {
		if (dValue > 0) {
			int s = (int) (dValue / 30.0) + 1;
			if (s == 0) {
				s++;
			}
			return 30 * s;

		} else if (dValue < 0) {
			return 0;
		} else {
			return 1;
		}
	}

	private static double roundUpLowerMinute(double dValue) {
		return 0;
	}

	public float getMinAxisX() {
		return mMinAxisX;
	}

	/**
	 * Axis bound setters store a value directly; the next setValues or addValue overwrites it with
	 * a recomputed bound.
	 */
	public void setMinAxisX(float minAxisX) {
		this.mMinAxisX = minAxisX;
	}

	public float getMaxAxisX() {
		return mMaxAxisX;
	}

	public void setMaxAxisX(float maxAxisX) {
		this.mMaxAxisX = maxAxisX;
	}

	public float getMinAxisY() {
		return mMinAxisY;
	}

	public void setMinAxisY(float minAxisY) {
		this.mMinAxisY = minAxisY;
	}

	public float getMaxAxisY() {
		return mMaxAxisY;
	}

	public void setMaxAxisY(float maxAxisY) {
		this.mMaxAxisY = maxAxisY;
	}

	public float getMinValueX() {
		return mMinValueX;
	}

	public float getMaxValueX() {
		return mMaxValueX;
	}

	public void setMinValueX(float value) {
		mMinValueX = value;
	}

	public void setMaxValueX(float value) {
		mMaxValueX = value;
	}

	public float getMinValueY() {
		return mMinValueY;
	}

	public void setMinValueY(float value) {
		mMinValueY = value;
	}

	public float getMaxValueY() {
		return mMaxValueY;
	}

	public void setMaxValueY(float value) {
		mMaxValueY = value;
	}

	public String getTitleX() {
		return mTitleX;
	}

	public void setTitleX(String titleX) {
		this.mTitleX = titleX;
	}

	private Paint mPaint;

	private String mTitleY;

	private String mTitleX;

	private ChartDataSet.LineType mLineType;

	private ArrayList<PointF> mValues;

	private ChartDataSet.XAxisType mXAxisType;

	private ChartDataSet.YAxisType mYAxisType;

	/**
	 * The value fields hold the raw data extremes; the axis fields below hold the display bounds
	 * derived from them. Both start at 0..1, matching the empty-data case.
	 */
	private float mMinValueX = 0.0f;

	private float mMaxValueX = 1.0f;

	private float mMinValueY = 0.0f;

	private float mMaxValueY = 1.0f;

	private float mMinAxisX = 0.0f;

	private float mMaxAxisX = 1.0f;

	private float mMinAxisY = 0.0f;

	private float mMaxAxisY = 1.0f;
}
