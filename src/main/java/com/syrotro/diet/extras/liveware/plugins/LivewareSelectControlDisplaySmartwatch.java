/*
 * Renders a smartwatch screen of three control tiles (pause, stop, back) and maps touch points to
 * those tiles. The constructor inflates the panel layout once and keeps it in mControlLayout.
 * createBitmapFullScreen lays out and draws the whole panel. createBitmapTile redraws one 42-pixel
 * tile in its pressed or released look. Tile sizes come from the measure and layout pass in
 * createBitmapFullScreen, so that method should run before any tile is drawn.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.settings.GeneralSettings;

public class LivewareSelectControlDisplaySmartwatch extends LivewareBaseDisplaySmartwatch {
	private static final String TAG = LivewareSelectControlDisplaySmartwatch.class.getSimpleName();
	private final LivewareSelectControlDisplaySmartwatch self = this;

	/**
	 * View codes returned by getClickedView and accepted by createBitmapTile; 0 means no tile was
	 * hit.
	 */
	public static final int VIEW_PAUSE = 5;
	public static final int VIEW_STOP = 6;
	public static final int VIEW_BACK = 7;

	public LivewareSelectControlDisplaySmartwatch(Context ctx, GeneralSettings settings, UnitConverter uc, int width, int height) {
		super(ctx, settings, uc, width, height);
		// The panel is inflated into mRoot, and the returned root is cast to LinearLayout, so the
		// layout's root must be a LinearLayout.
		mControlLayout = (LinearLayout)LinearLayout.inflate(mContext, R.layout.lw_pnl_select_control, mRoot);
	}

	public Bitmap createBitmapFullScreen() {
		// mWidth and mHeight are passed straight through as measure specs before the panel is laid
		// out at the origin.
		mControlLayout.measure(mWidth, mHeight);
		mControlLayout.layout(0, 0, mControlLayout.getMeasuredWidth(), mControlLayout.getMeasuredHeight());

		Canvas canvas = new Canvas(mBackground);
		mControlLayout.draw(canvas);
		// The shared mBackground bitmap is returned, so each call overwrites the image from the
		// previous call.
		return mBackground;
	}

	public Bitmap createBitmapTile(boolean isPressed, int pressedView) {
		// 42x42 matches the cells in getClickedView; for pressedView 0 the bitmap is returned
		// blank and its density is left unset.
		Bitmap bmp = Bitmap.createBitmap(42, 42, BITMAP_CONFIG);
		if (pressedView != 0) {
			bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			Canvas canvas = new Canvas(bmp);

			RelativeLayout tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_control_layout_back);
			switch (pressedView) {
			case VIEW_PAUSE:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_control_layout_pause);
				break;

			case VIEW_STOP:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_control_layout_stop);
				break;

			case VIEW_BACK:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_control_layout_back);
				break;
			}
			// Icons are swapped before drawing so the captured tile shows the requested pressed
			// state.
			updateTile(isPressed, pressedView);
			tile.draw(canvas);
		}

		return bmp;
	}

	private void updateTile(boolean isPressed, int pressedView) {
		int ridFg = 0;
		int ridBg = 0;
		int ridIcon = 0;
		switch (pressedView) {
		case VIEW_PAUSE:
			ridFg = R.id.lw_pnl_select_control_fg_pause;
			ridBg = R.id.lw_pnl_select_control_bg_pause;
			ridIcon = R.drawable.ic_lw_pause;
			break;

		case VIEW_STOP:
			ridFg = R.id.lw_pnl_select_control_fg_stop;
			ridBg = R.id.lw_pnl_select_control_bg_stop;
			ridIcon = R.drawable.ic_lw_stop;
			break;

		case VIEW_BACK:
			ridFg = R.id.lw_pnl_select_control_fg_back;
			ridBg = R.id.lw_pnl_select_control_bg_back;
			ridIcon = R.drawable.ic_lw_revert;
			break;
		}

		ImageView ivFg = (ImageView)mControlLayout.findViewById(ridFg);
		ImageView ivBg = (ImageView)mControlLayout.findViewById(ridBg);
		ivBg.setImageResource(ridIcon);
		if (isPressed) {
			ivFg.setImageResource(R.drawable.ic_lw_highlight_circle);
		} else {
			ivFg.setImageResource(R.drawable.ic_lw_highlight_none);
		}
	}

	/**
	 * The screen is split into 42-pixel cells with strict bounds, so borders and gaps return 0.
	 * For example, (100, 20) gives VIEW_STOP, while (42, 20) gives 0.
	 */
	public static int getClickedView(int x, int y) {
		int view = 0;
		if (0 < x && x < 42 && 0 < y && y < 42) {
			view = VIEW_PAUSE;
		}
		if (86 < x && x < 128 && 0 < y && y < 42) {
			view = VIEW_STOP;
		}
		if (0 < x && x < 42 && 86 < y && y < 128) {
			view = VIEW_BACK;
		}
		return view;
	}
}
