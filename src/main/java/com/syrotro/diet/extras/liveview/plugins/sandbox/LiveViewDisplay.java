/*
 * Base for LiveView drawers. It fixes the 128 px square size and sets up four anti-aliased fill
 * paints: white text, gray stop, red record and highlight, and yellow focus. It also loads the
 * training-type icons once from a typed array resource, so subclasses can draw with them.
 */
package com.syrotro.diet.extras.liveview.plugins.sandbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.syrotro.R;
import com.syrotro.data.TrainingData;

public class LiveViewDisplay {
	protected static final int LIVE_VIEW_SIZE = 128;

	protected Paint paintTxt = new Paint();
	protected Paint paintStop = new Paint();
	protected Paint paintRec = new Paint();
	protected Paint paintFocus = new Paint();

	/**
	 * The icon resource array must have at most six entries, or the loading loop overruns this
	 * array.
	 */
	protected Bitmap[] mBmpTrainingType = new Bitmap[6];


	protected Context context;
	protected TrainingData data;

	public LiveViewDisplay(Context context, TrainingData data) {
		this.context = context;
		this.data = data;

		paintTxt.setAntiAlias(true);
		paintTxt.setColor(Color.WHITE);
		paintTxt.setStyle(Paint.Style.FILL);

		paintStop.setAntiAlias(true);
		paintStop.setColor(Color.GRAY);
		paintStop.setStyle(Paint.Style.FILL);

		paintRec.setAntiAlias(true);
		paintRec.setColor(Color.RED);
		paintRec.setStyle(Paint.Style.FILL);

		paintFocus.setAntiAlias(true);
		paintFocus.setColor(Color.YELLOW);
		paintFocus.setStyle(Paint.Style.FILL);

		TypedArray trainingType_icons = context.getResources().obtainTypedArray(R.array.training_types_icon_resource);
		for (int i = 0; i < trainingType_icons.length(); i++) {
			// Each entry is expected to be a bitmap drawable, since it is cast before its bitmap
			// is taken.
			mBmpTrainingType[i] = ((BitmapDrawable) trainingType_icons.getDrawable(i)).getBitmap();
		}
		// The bitmaps are already extracted, so the typed array can be released here.
		trainingType_icons.recycle();
	}
}
