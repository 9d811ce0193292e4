/*
 * Holds the state shared by smartwatch renderers: context, settings, unit converter, target size,
 * a background bitmap of that size and a root layout to inflate views into. The constants describe
 * a 128-pixel square screen. It is split into a three-by-three grid of 42-pixel tiles with 1-pixel
 * gaps: 42 + 1 + 42 + 1 + 42 = 128.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.common.settings.UnitConverter;
import com.syrotro.settings.GeneralSettings;

public abstract class LivewareBaseDisplaySmartwatch {
	private static final String TAG = LivewareBaseDisplaySmartwatch.class.getSimpleName();
	private final LivewareBaseDisplaySmartwatch self = this;

	/** Context **/
	protected final Context mContext;
	/** Settings **/
	protected final GeneralSettings mSettings;
	/** Unit converter **/
	protected final UnitConverter mUc;
	
	/**
	 * RGB_565 has no alpha channel, so every rendered bitmap is opaque.
	 */
	protected static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
	protected final Bitmap mBackground;

	public static final int VIEW_OTHER = 0;

	protected final int mWidth;
	protected final int mHeight;
	
	protected static final int DISP_SIZE = 128;	// 128x128 pixel
	protected static final int TILE_SIZE = 42;	// 42x42[px]

	protected static final int COL_0_LEFT = 0;
	/**
	 * Each right edge is its left edge plus TILE_SIZE, and the next tile starts one pixel later.
	 * Columns span 0–42, 43–85 and 86–128, and the rows below use the same numbers.
	 */
	protected static final int COL_0_RIGHT = COL_0_LEFT + TILE_SIZE;
	protected static final int COL_1_LEFT = COL_0_RIGHT + 1;
	protected static final int COL_1_RIGHT = COL_1_LEFT + TILE_SIZE;
	protected static final int COL_2_LEFT = COL_1_RIGHT + 1;
	protected static final int COL_2_RIGHT = COL_2_LEFT + TILE_SIZE;

	protected static final int ROW_0_TOP = 0;
	protected static final int ROW_0_BOTTOM = ROW_0_TOP + TILE_SIZE;
	protected static final int ROW_1_TOP = ROW_0_BOTTOM + 1;
	protected static final int ROW_1_BOTTOM = ROW_1_TOP + TILE_SIZE;
	protected static final int ROW_2_TOP = ROW_1_BOTTOM + 1;
	protected static final int ROW_2_BOTTOM = ROW_2_TOP + TILE_SIZE;

	protected LinearLayout mControlLayout;
	protected LinearLayout mRoot;

	public LivewareBaseDisplaySmartwatch(Context context, GeneralSettings settings, UnitConverter uc, int width, int height) {
		mContext = context;
		mSettings = settings;
		mUc = uc;
		mWidth = width;
		mHeight = height;
		// Created once per instance at the given size with default density; subclasses draw into
		// and return this same bitmap.
		mBackground = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
		mBackground.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		mRoot = new LinearLayout(mContext);
		mRoot.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

}
