/*
 * Renders a smartwatch screen where a training type is picked from six icons plus a back tile,
 * laid out on a 3x3 grid of 42-pixel cells. The constructor inflates the panel into mControlLayout
 * and loads the icon bitmaps from a typed array. createBitmapFullScreen measures, lays out and
 * draws the whole panel into the shared background bitmap. createBitmapTile redraws one cell using
 * the geometry from that pass, after updateTrainTypeIcon has set its highlight. getClickedView
 * turns a touch point into one of the VIEW_ codes that createBitmapTile accepts.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.settings.GeneralSettings;

public class LivewareSelectTrainTypeDisplaySmartwatch extends LivewareBaseDisplaySmartwatch {
	private static final String TAG = LivewareSelectTrainTypeDisplaySmartwatch.class.getSimpleName();
	private final LivewareSelectTrainTypeDisplaySmartwatch self = this;

	/**
	 * Holds at most six bitmaps, so the icon array resource may have no more than six entries, or
	 * the loop below overruns.
	 */
	private Bitmap[] mBmpTrainingType = new Bitmap[6];

	/**
	 * Back uses 99 and the training types use 1 to 6; 0 stays free as the "nothing hit" result of
	 * getClickedView.
	 */
	public static final int VIEW_BACK_ICON = 99;
	public static final int VIEW_WALK_ICON = 1;
	public static final int VIEW_RUN_ICON = 2;
	public static final int VIEW_SWIM_ICON = 3;
	public static final int VIEW_WHEELCHAIR_ICON = 4;
	public static final int VIEW_BICYCLE_ICON = 5;
	public static final int VIEW_CUB_ICON = 6;

	public LivewareSelectTrainTypeDisplaySmartwatch(Context ctx, GeneralSettings settings, UnitConverter uc, int width, int height) {
		super(ctx, settings, uc, width, height);

		mControlLayout = (LinearLayout)LinearLayout.inflate(mContext, R.layout.lw_pnl_select_traintype, mRoot);

		TypedArray icons = ctx.getResources().obtainTypedArray(R.array.training_types_icon_resource);
		for(int i=0; i<icons.length(); i++) {
			// Every entry must be a BitmapDrawable, or the cast throws.
			mBmpTrainingType[i] = ((BitmapDrawable)icons.getDrawable(i)).getBitmap();
		}
		// The TypedArray is recycled once all bitmaps have been pulled out of it.
		icons.recycle();
	}

	public Bitmap createBitmapFullScreen() {
		mControlLayout.measure(mWidth, mHeight);
		mControlLayout.layout(0, 0, mControlLayout.getMeasuredWidth(), mControlLayout.getMeasuredHeight());

		Canvas canvas = new Canvas(mBackground);
		mControlLayout.draw(canvas);
		// The shared mBackground is returned, so each call replaces the previous full-screen
		// image.
		return mBackground;
	}

	public Bitmap createBitmapTile(boolean isPressed, int pressedView) {
		// One 42x42 cell; if pressedView is 0, the bitmap comes back blank with no density set.
		Bitmap bmp = Bitmap.createBitmap(42, 42, BITMAP_CONFIG);
		if (pressedView != 0) {
			bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			Canvas canvas = new Canvas(bmp);

			// The back tile is the starting choice and is kept when pressedView matches no case.
			RelativeLayout tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_back);
			switch (pressedView) {
			case VIEW_WALK_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_walk);
				break;

			case VIEW_RUN_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_run);
				break;

			case VIEW_SWIM_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_swim);
				break;

			case VIEW_WHEELCHAIR_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_wheelchair);
				break;

			case VIEW_BICYCLE_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_bicycle);
				break;

			case VIEW_CUB_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_cub);
				break;

			case VIEW_BACK_ICON:
				tile = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_select_traintype_layout_back);
				break;
			}
			// The icon and highlight are set first so that the draw captures the pressed or
			// released state.
			updateTrainTypeIcon(isPressed, pressedView);
			tile.draw(canvas);
		}

		return bmp;
	}

	/**
	 * Looks up the foreground and background image views of the chosen cell. It sets the cell's
	 * icon in the background view, and in the foreground view either a highlight circle when
	 * pressed or an empty highlight when released.
	 */
	private void updateTrainTypeIcon(boolean isPressed, int pressedView) {
		int ridFg = 0;
		int ridBg = 0;
		int ridIcon = 0;
		switch (pressedView) {
		case VIEW_WALK_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_walk;
			ridBg = R.id.lw_pnl_select_traintype_bg_walk;
			ridIcon = R.drawable.walk;
			break;

		case VIEW_RUN_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_run;
			ridBg = R.id.lw_pnl_select_traintype_bg_run;
			ridIcon = R.drawable.exit;
			break;

		case VIEW_SWIM_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_swim;
			ridBg = R.id.lw_pnl_select_traintype_bg_swim;
			ridIcon = R.drawable.swim;
			break;

		case VIEW_WHEELCHAIR_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_wheelchair;
			ridBg = R.id.lw_pnl_select_traintype_bg_wheelchair;
			ridIcon = R.drawable.wheelchair;
			break;

		case VIEW_BICYCLE_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_bicycle;
			ridBg = R.id.lw_pnl_select_traintype_bg_bicycle;
			ridIcon = R.drawable.bicycle;
			break;

		case VIEW_CUB_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_cub;
			ridBg = R.id.lw_pnl_select_traintype_bg_cub;
			ridIcon = R.drawable.cub;
			break;

		case VIEW_BACK_ICON:
			ridFg = R.id.lw_pnl_select_traintype_fg_back;
			ridBg = R.id.lw_pnl_select_traintype_bg_back;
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
	 * Columns span x 0–42, 43–85 and 86–128, and rows use the same ranges on y, all with strict
	 * bounds. The cells are disjoint, so at most one branch matches. For example, (60, 60) gives
	 * VIEW_BICYCLE_ICON, and (42, 60) falls in a gap and gives 0.
	 */
	public static int getClickedView(int x, int y) {
		int view = 0;
		if (0 < x && x < 42 && 0 < y && y < 42) {
			view = VIEW_WALK_ICON;
		}
		if (43 < x && x < 85 && 0 < y && y < 42) {
			view = VIEW_RUN_ICON;
		}
		if (86 < x && x < 128 && 0 < y && y < 42) {
			view = VIEW_SWIM_ICON;
		}
		if (0 < x && x < 42 && 43 < y && y < 85) {
			view = VIEW_WHEELCHAIR_ICON;
		}
		if (43 < x && x < 85 && 43 < y && y < 85) {
			view = VIEW_BICYCLE_ICON;
		}
		if (86 < x && x < 128 && 43 < y && y < 85) {
			view = VIEW_CUB_ICON;
		}
		// The bottom row holds only the back tile, in its left cell; the other two cells in that
		// row return 0.
		if (0 < x && x < 42 && 86 < y && y < 128) {
			view = VIEW_BACK_ICON;
		}
		return view;
	}
}
