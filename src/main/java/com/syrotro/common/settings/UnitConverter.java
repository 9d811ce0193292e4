package com.syrotro.common.settings;

import java.text.DecimalFormat;

import android.content.Context;

import com.syrotro.R;

/**
 * Converts the stored values to the display unit of a unit system and back.
 * Stored units: distance in metres, speed in m/s, altitude in metres, weight in kg, step length
 * in cm. Unit system 0 shows km, km/h, m, kg and cm; unit system 1 (US) shows miles, mph, feet,
 * pounds and feet.
 */
public class UnitConverter {

	/** Metres in a mile. */
	private static final double M_PER_MILE = 1609.344;
	/** Metres in a foot. */
	private static final double M_PER_FT = 0.3048;
	/** Centimetres in a foot. */
	private static final double CM_PER_FT = 30.48;
	/** Pounds in a kilogram. */
	private static final double LB_PER_KG = 2.20462262;

	private Context context;
	/** 0: metric, 1: US. */
	private int unitSystem;

	public UnitConverter(Context context, int unitSystem) {
		this.context = context;
		this.unitSystem = unitSystem;
	}

	public int getUnitSystem() {
		return unitSystem;
	}

	/**
	 * Unit label of a kind of value.
	 * @param type 0 distance, 1 step length, 2 weight, 3 speed, 4 kcal, 5 heart rate, 6 cadence,
	 *            7 steps, 8 altitude, 9 minutes
	 */
	public String getUnitString(int type) {
		boolean us = (unitSystem == 1);
		int resId;
		switch (type) {
		case 0:
			resId = us ? R.string.string_unit_mile : R.string.string_unit_km;
			break;
		case 1:
			resId = us ? R.string.string_unit_ft : R.string.string_unit_cm;
			break;
		case 2:
			resId = us ? R.string.string_unit_lb : R.string.string_unit_kg;
			break;
		case 3:
			resId = us ? R.string.string_unit_mph : R.string.string_unit_kmph;
			break;
		case 4:
			resId = R.string.string_unit_kcal;
			break;
		case 5:
			// the label the training screen gives the heart rate row
			resId = R.string.string_unit_rpm;
			break;
		case 6:
			resId = R.string.string_unit_cadence;
			break;
		case 7:
			resId = R.string.string_unit_step;
			break;
		case 8:
			resId = us ? R.string.string_unit_ft : R.string.string_unit_m;
			break;
		case 9:
			resId = R.string.string_unit_time;
			break;
		default:
			return "";
		}
		return context.getString(resId);
	}

	/**
	 * Stored metres to km or miles.
	 */
	public float getViewDistance(float distance) {
		if (unitSystem == 1) {
			return (float) (distance / M_PER_MILE);
		}
		return distance / 1000f;
	}

	/**
	 * km or miles to stored metres, rounded to the nearest metre.
	 */
	public int getValueDistance(float distance) {
		if (unitSystem == 1) {
			return (int) Math.round(distance * M_PER_MILE);
		}
		return (int) Math.round(distance * 1000.0);
	}

	/**
	 * Stored metres as km or miles with two decimals.
	 */
	public String getViewDistanceWithFormat(float distance) {
		return CommonDefine.DF2.format(getViewDistance(distance));
	}

	/**
	 * Stored m/s to km/h or mph.
	 */
	public float getViewSpeed(float speed) {
		if (unitSystem == 1) {
			return (float) (speed * 3600 / M_PER_MILE);
		}
		return convertMPSToKMPH(speed);
	}

	/**
	 * Stored m/s as km/h or mph with one decimal.
	 */
	public String getViewSpeedWithFormat(float speed) {
		return CommonDefine.DF1.format(getViewSpeed(speed));
	}

	/**
	 * Stored metres as metres or feet, no decimals.
	 */
	public String getViewAltitudeWithFormat(double altitude) {
		if (unitSystem == 1) {
			return CommonDefine.DF0.format(convertMToFt((float) altitude));
		}
		return CommonDefine.DF0.format(altitude);
	}

	/**
	 * Stored kg to kg or pounds.
	 */
	public float getViewWeight(float weight) {
		if (unitSystem == 1) {
			return (float) (weight * LB_PER_KG);
		}
		return weight;
	}

	/**
	 * kg or pounds to stored kg.
	 */
	public float getValueWeight(float weight) {
		if (unitSystem == 1) {
			return (float) (weight / LB_PER_KG);
		}
		return weight;
	}

	/**
	 * Stored step length in cm to cm or feet.
	 */
	public float getStepLength(float length) {
		if (unitSystem == 1) {
			return convertCmToFt(length);
		}
		return length;
	}

	/**
	 * Step length in cm or feet to stored cm.
	 */
	public float getValueLength(float length) {
		if (unitSystem == 1) {
			return (float) (length * CM_PER_FT);
		}
		return length;
	}

	public float convertCmToFt(float cm) {
		return (float) (cm / CM_PER_FT);
	}

	public float convertMToFt(float m) {
		return (float) (m / M_PER_FT);
	}

	public float convertKMPHToMPS(float kmph) {
		return kmph / 3.6f;
	}

	public float convertMPSToKMPH(float mps) {
		return mps * 3.6f;
	}

	public float convertKmToM(float km) {
		return km * 1000f;
	}

	/**
	 * Parses a number typed or stored as text; a decimal comma is read as a point, so text that
	 * convertFloatToString wrote in any locale reads back. Text that is no number gives 0.
	 */
	public static float convertStringToFloat(String value) {
		float ret = 0;
		try {
			ret = Float.parseFloat(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			// 数値でない場合は0
		}
		return ret;
	}

	/**
	 * Formats a float with a DecimalFormat pattern such as "0.0".
	 */
	public static String convertFloatToString(String pattern, float value) {
		return new DecimalFormat(pattern).format(value);
	}
}
