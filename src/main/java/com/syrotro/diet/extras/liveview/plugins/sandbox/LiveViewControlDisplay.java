/*
 * Draws one 128x128 LiveView frame. The training-type icon sits at the top left and a record, stop
 * or pause glyph at the top right, with a label/value table below. The TrainingData status decides
 * the top markers. Status 0 puts yellow arrows beside the icon and shows a red circle. Status 1
 * puts the arrows beside a stop square or pause bars, chosen by isBtnStop. Status 2 shows only the
 * circle. Callers set the data, button state and highlighted row, then call createBitmap for each
 * fresh frame.
 */
package com.syrotro.diet.extras.liveview.plugins.sandbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;

public class LiveViewControlDisplay extends LiveViewDisplay{
	private static final int MARGIN = 4;
	private static final int ROW_H = 16;
	/**
	 * CENTER is 64, so labels end at x 60 and values start at VALUE_LEFT, x 68.
	 */
	private static final int CENTER = (LIVE_VIEW_SIZE / 2);
	private static final int VALUE_LEFT = CENTER + MARGIN;

	/**
	 * The icon is scaled into this 28x28 box. Its bottom edge, 30, is the base from which every
	 * table row is offset.
	 */
	private static final RectF RECTF_ICON = new RectF(7.0f, 2.0f, 35.0f, 30.0f);

	/**
	 * These points form two chevrons, one opening at x 2 and one at x 40, framing the icon, which
	 * spans x 7 to 35.
	 */
	private static final PointF PNT_L_START_T = new PointF(2, 16);
	private static final PointF PNT_L_END_U_T = new PointF(5, 13);
	private static final PointF PNT_L_END_D_T = new PointF(5, 19);
	private static final PointF PNT_R_START_T = new PointF(40, 16);
	private static final PointF PNT_R_END_U_T = new PointF(37, 13);
	private static final PointF PNT_R_END_D_T = new PointF(37, 19);

	/**
	 * The stop square is 8 px wide. The pause bars are 3 px each with a 2 px gap, filling the same
	 * square.
	 */
	protected static final RectF RECTF_STOP = new RectF(110.0f, 05.0f, 118.0f, 13.0f);
	protected static final RectF RECTF_PAUSE_R = new RectF(115.0f, 05.0f, 118.0f, 13.0f);
	protected static final RectF RECTF_PAUSE_L = new RectF(110.0f, 05.0f, 113.0f, 13.0f);

	/**
	 * These chevrons at x 105 and 123 frame the button, whose centre is at x 114.
	 */
	private static final PointF PNT_L_START_C = new PointF(105, 9);
	private static final PointF PNT_L_END_U_C = new PointF(108, 6);
	private static final PointF PNT_L_END_D_C = new PointF(108, 12);
	private static final PointF PNT_R_START_C = new PointF(123, 9);
	private static final PointF PNT_R_END_U_C = new PointF(120, 6);
	private static final PointF PNT_R_END_D_C = new PointF(120, 12);

	private boolean isBtnStop = true;
	/**
	 * -1 highlights nothing. The values 3, 4, 5 and 6 turn the duration, step, distance or
	 * calories row red.
	 */
	private int overTargetType = -1;

	private GeneralSettings settings;

	private UnitConverter uc;

	public LiveViewControlDisplay(Context context, TrainingData data, String unit) {
		super(context, data);
		// The converter is built once, with the unit system in effect at construction.
		settings = GeneralSettings.getInstance(context);
		uc = new UnitConverter(context, settings.getUnitSystem());
	}

	public void setData(TrainingData data) {
		this.data = data;
	}

	public void setTrainingType(int trainingType) {
		// This writes into the TrainingData object itself, so every holder of that object sees the
		// change.
		data.setTrainingType(trainingType);
	}

	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(LIVE_VIEW_SIZE, LIVE_VIEW_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint targetPaint = null;

		// The training type is used directly as an array index, so it must fall within the six
		// loaded icon slots.
		Bitmap drawBmp = mBmpTrainingType[data.getTrainingType()];

		// A null source rectangle scales the whole icon into RECTF_ICON.
		canvas.drawBitmap(drawBmp, null, RECTF_ICON, paintTxt);

		//回転表示
		if (data.getStatus() == 0) {
			canvas.drawLine(PNT_L_START_T.x, PNT_L_START_T.y, PNT_L_END_U_T.x, PNT_L_END_U_T.y, paintFocus);
			canvas.drawLine(PNT_L_START_T.x, PNT_L_START_T.y, PNT_L_END_D_T.x, PNT_L_END_D_T.y, paintFocus);
			canvas.drawLine(PNT_R_START_T.x, PNT_R_START_T.y, PNT_R_END_U_T.x, PNT_R_END_U_T.y, paintFocus);
			canvas.drawLine(PNT_R_START_T.x, PNT_R_START_T.y, PNT_R_END_D_T.x, PNT_R_END_D_T.y, paintFocus);
		}

		//記録ボタンカラー・スタートストップボタン表示
		if (data.getStatus() == 0 || data.getStatus() == 2) {
			canvas.drawCircle(114, 9, 4, paintRec);
		} else if (data.getStatus() == 1) {
			if (isBtnStop) {
				canvas.drawRect(RECTF_STOP, paintStop);
			} else {
				canvas.drawRect(RECTF_PAUSE_L, paintStop);
				canvas.drawRect(RECTF_PAUSE_R, paintStop);
			}
		}

		//回転表示
		if (data.getStatus() == 1) {
			canvas.drawLine(PNT_L_START_C.x, PNT_L_START_C.y, PNT_L_END_U_C.x, PNT_L_END_U_C.y, paintFocus);
			canvas.drawLine(PNT_L_START_C.x, PNT_L_START_C.y, PNT_L_END_D_C.x, PNT_L_END_D_C.y, paintFocus);
			canvas.drawLine(PNT_R_START_C.x, PNT_R_START_C.y, PNT_R_END_U_C.x, PNT_R_END_U_C.y, paintFocus);
			canvas.drawLine(PNT_R_START_C.x, PNT_R_START_C.y, PNT_R_END_D_C.x, PNT_R_END_D_C.y, paintFocus);
		}

		//時間
		targetPaint = paintTxt;
		if (overTargetType == 3) {
			targetPaint = paintRec;
		}
		String label = null;
		String value = null;
		label = context.getResources().getString(R.string.string_duration);
		// Right-aligns the label. A 40 px label gives 64 - (40 + 4) = 20, so it spans x 20 to 60.
		// The cast drops the fraction of the width.
		float labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
		// The first baseline is 16 + 30 = 46. Later rows add 16 each, reaching 126 for heart rate.
		float labelTop = ROW_H + RECTF_ICON.bottom;
		canvas.drawText(label, labelLeft, labelTop, targetPaint);
		value = data.getUnitFormattedDuration(uc);
		canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		// Types 0 and 1 show step count in row two. Other types show cadence there only when
		// cadence is enabled, and leave the row empty otherwise.
		if (data.getTrainingType() != 1 && data.getTrainingType() != 0) {
			//ケイデンス [rpm]
			if (settings.getUseCadence()) {
				// The cadence row is never highlighted.
				targetPaint = paintTxt;
				label = context.getResources().getString(R.string.string_cadence);
				labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
				labelTop = ROW_H * 2 + RECTF_ICON.bottom;
				canvas.drawText(label, labelLeft, labelTop, targetPaint);
				value = data.getUnitFormattedCadence(uc);
				canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
			}
		} else {
			//歩数
			if (overTargetType == 4) {
				targetPaint = paintRec;
			} else {
				targetPaint = paintTxt;
			}
			label = context.getResources().getString(R.string.string_step_count);
			labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
			labelTop = ROW_H * 2 + RECTF_ICON.bottom;
			canvas.drawText(label, labelLeft, labelTop, targetPaint);
			value = data.getUnitFormattedPedomenter(uc);
			canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		}
		//距離
		if (overTargetType == 5) {
			targetPaint = paintRec;
		} else {
			targetPaint = paintTxt;
		}
		label = context.getResources().getString(R.string.string_distance);
		labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
		labelTop = ROW_H * 3 + RECTF_ICON.bottom;
		canvas.drawText(label, labelLeft, labelTop, targetPaint);
		value = data.getUnitFormattedDistance(uc);
		canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		//カロリー
		if (overTargetType == 6) {
			targetPaint = paintRec;
		} else {
			targetPaint = paintTxt;
		}
		label = context.getResources().getString(R.string.string_calories);
		labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
		labelTop = ROW_H * 4 + RECTF_ICON.bottom;
		canvas.drawText(label, labelLeft, labelTop, targetPaint);
		value = data.getUnitFormattedCalories(uc);
		canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		//速度
		targetPaint = paintTxt;
		label = context.getString(R.string.string_speed);
		labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
		labelTop = ROW_H * 5 + RECTF_ICON.bottom;
		canvas.drawText(label, labelLeft, labelTop, targetPaint);
		value = data.getUnitFormattedSpeed(uc);
		canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		//心拍 [bpm]
		if (settings.getUseHrm()) {
			label = context.getString(R.string.string_heartrate);
			labelLeft = CENTER - ((int) targetPaint.measureText(label) + MARGIN);
			labelTop = ROW_H * 6 + RECTF_ICON.bottom;
			canvas.drawText(label, labelLeft, labelTop, targetPaint);
			value = data.getUnitFormattedHeartrate(uc);
			canvas.drawText(value, VALUE_LEFT, labelTop, targetPaint);
		}

		return bitmap;
	}

	public void setBtnStop(boolean isBtnStop) {
		this.isBtnStop = isBtnStop;
	}

	public boolean isBtnStop() {
		return isBtnStop;
	}

	/**
	 * Returns the new state, so true means the stop square will be drawn next.
	 */
	public boolean toggleBtnStop() {
		isBtnStop = (!isBtnStop);
		return isBtnStop;
	}

	public void setOverTargetType(int overTargetType) {
		this.overTargetType = overTargetType;
	}
}
