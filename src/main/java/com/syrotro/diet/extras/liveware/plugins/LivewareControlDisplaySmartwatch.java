/*
 * Renders the smartwatch control screen and its parts to bitmaps. It fills views of the inflated
 * lw_pnl_control layout from the current TrainingData and draws them onto canvases.
 * createBitmapFullScreen stores the data, refreshes the training type icon, control icon and view
 * panel, then lays out and draws the whole layout. The part methods update a single view and draw
 * it into a new tile-sized or full-width bitmap. getClickedView maps a touch point to one of the
 * VIEW_ constants using the grid from the base class.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.common.GpsStatusView;

public class LivewareControlDisplaySmartwatch extends LivewareBaseDisplaySmartwatch {
	private static final String TAG = LivewareControlDisplaySmartwatch.class.getSimpleName();
	private final LivewareControlDisplaySmartwatch self = this;

	/**
	 * Single-bit values, though getClickedView returns at most one of them, or VIEW_OTHER (0) when
	 * no region is hit.
	 */
	public static final int VIEW_TRAINING_TYPE_ICON	= 1 << 0;
	public static final int VIEW_CONTROL_ICON		= 1 << 1;
	public static final int VIEW_PANEL_1			= 1 << 2;

	private TrainingData mTrainingData;
	/**
	 * Filled from training_types_icon_resource in array order and indexed by training type in
	 * updateTrainingTypeIcon.
	 */
	private Drawable[] mDrwTrainingType = new Drawable[6];	

	public LivewareControlDisplaySmartwatch(Context context, GeneralSettings settings, UnitConverter uc, int width, int height) {
		super(context, settings, uc, width, height);
    	// With a non-null parent, inflate attaches the layout and returns that parent.
    	// mControlLayout is therefore mRoot holding the inflated views, and every later
    	// findViewById searches it.
    	mControlLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.lw_pnl_control, mRoot);
    	Resources r = context.getResources(); 
    	TypedArray icons = r.obtainTypedArray (R.array.training_types_icon_resource);
    	for (int i = 0; i < icons.length(); i++) {
    		mDrwTrainingType[i] = icons.getDrawable(i);
    	}
    	// recycle releases only the TypedArray; the drawables already taken from it stay usable.
    	icons.recycle();
    }

	public void setOverTargetType(int targetType) {
	}

    public void setData(TrainingData trainingData) {
        // Stores the data only; views change on the next createBitmap call that refreshes them.
        mTrainingData = trainingData;
    }

    public Bitmap createBitmapFullScreen(TrainingData trainingData) {
        mTrainingData = trainingData;

        updateTrainingTypeIcon(false);
        updateControlIcon(false);
        updateViewPanel(false);

        // Measured with the display size and placed at the origin; the part bitmaps later draw
        // views at the sizes this pass sets.
        mControlLayout.measure(mWidth, mHeight);
        mControlLayout.layout(0, 0, mControlLayout.getMeasuredWidth(),
                mControlLayout.getMeasuredHeight());
        // Draws into the shared mBackground, so each call overwrites and returns the same bitmap
        // instance.
        Canvas canvas = new Canvas(mBackground);
        mControlLayout.draw(canvas);
        return mBackground;
    }

    public Bitmap createBitmapTrainingType(boolean isPressed) {
        // A fresh 42x42 tile per call. View.draw paints the view in its own coordinates, so it
        // lands at the tile's top-left corner whatever its place in the layout.
        Bitmap bmp = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        RelativeLayout trainingTypeIcon = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_layout_trainingtype);
        updateTrainingTypeIcon(isPressed);
        trainingTypeIcon.draw(canvas);

        return bmp;
    }

    public Bitmap createBitmapGpsStatus(GpsStatusView.Settings useGps, GpsStatusView.Status status) {
        Bitmap bmp = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        ImageView gpsImage = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_iv_gps);
        // Only the GPS settings and status decide the image; training data is not read here.
        updateGpsStatus(useGps, status);
        gpsImage.draw(canvas);

        return bmp;
    }

    public Bitmap createBitmapControl(boolean isPressed) {
        Bitmap bmp = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        RelativeLayout controlIcon = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_layout_control);
        updateControlIcon(isPressed);
        controlIcon.draw(canvas);

        return bmp;
    }

    public Bitmap createBitmapDuration() {
        // Full-width strips are 128 by 42 pixels, one grid row.
        Bitmap bmp = Bitmap.createBitmap(DISP_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        TextView text = (TextView)mControlLayout.findViewById(R.id.lw_pnl_duration);
        // Needs mTrainingData set beforehand: unlike the icon updaters, updateDuration does not
        // check it for null.
        updateDuration();
        text.draw(canvas);

        return bmp;
    }

    public Bitmap createBitmapViewPanel(boolean clicked) {
        Bitmap bmp = Bitmap.createBitmap(DISP_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        RelativeLayout rlPanel = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_layout_view_panel_1);
        updateViewPanel(clicked);
        rlPanel.draw(canvas);

        return bmp;
    }

    public Bitmap createBitmapToggleViewPanel() {
        Bitmap bmp = Bitmap.createBitmap(DISP_SIZE, TILE_SIZE, BITMAP_CONFIG);
        bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bmp);

        RelativeLayout rlPanel = (RelativeLayout)mControlLayout.findViewById(R.id.lw_pnl_layout_view_panel_1);
        // Only the panel's display type changes here; data and highlight stay as the last
        // updateViewPanel left them.
        toggleViewPanel();
        rlPanel.draw(canvas);

        return bmp;
    }

	/**
	 * Pushes the current data into the panel and lets it prepare its display type. It then shows
	 * the highlight circle when clicked, or the empty highlight otherwise.
	 */
	private void updateViewPanel(boolean clicked) {
		ViewPanel viewPanel = (ViewPanel)mControlLayout.findViewById(R.id.lw_pnl_view_panel_1);
        ImageView highlight = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_fg_panel_1);

        viewPanel.setTrainingData(mTrainingData);
		viewPanel.prepareDispType();
		if (clicked) {
			highlight.setImageResource(R.drawable.ic_lw_highlight_circle);
		}
		else {
			highlight.setImageResource(R.drawable.ic_lw_highlight_none);
		}
	}

	private void toggleViewPanel() {
		ViewPanel viewPanel = (ViewPanel)mControlLayout.findViewById(R.id.lw_pnl_view_panel_1);
		viewPanel.toggleDispType();
	}

	private void updateTrainingTypeIcon(boolean clicked) {
		// With no data yet, both icon views keep whatever they showed before.
		if (mTrainingData != null) {
			int trainingType = mTrainingData.getTrainingType();
			ImageView trainingTypeFg = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_fg_trainingtype);
			ImageView trainingTypeBg = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_bg_trainingtype);

			trainingTypeBg.setImageDrawable(mDrwTrainingType[trainingType]);
			if (clicked) {
				trainingTypeFg.setImageResource(R.drawable.ic_lw_highlight_circle);
			}
			else {
				trainingTypeFg.setImageResource(R.drawable.ic_lw_highlight_none);
			}
		}
	}

	private void updateControlIcon(boolean clicked) {
		if (mTrainingData != null) {
			int status = mTrainingData.getStatus(); 
			ImageView controlFg = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_fg_control);
			ImageView controlBg = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_bg_control);

			// status 1: recording
			if (status == 1) {
				controlBg.setImageResource(R.drawable.ic_lw_pause);
			}
			else {
				controlBg.setImageResource(R.drawable.ic_lw_rec);
			}
			if (clicked) {
				controlFg.setImageResource(R.drawable.ic_lw_highlight_circle);
			}
			else {
				controlFg.setImageResource(R.drawable.ic_lw_highlight_none);
			}
		}
	}

	private void updateGpsStatus(GpsStatusView.Settings useGps, GpsStatusView.Status status) {
        ImageView gpsImage = (ImageView)mControlLayout.findViewById(R.id.lw_pnl_iv_gps);

        // Under SETTINGS_USE, a status not listed below leaves the image unchanged.
        switch (useGps) {
        case SETTINGS_USE:
            switch (status) {
            case GPS_STATUS_INIT:
                gpsImage.setImageResource(R.drawable.gps_use);
                break;
            case GPS_STATUS_SEARCH:
                gpsImage.setImageResource(R.drawable.gps_search);
                break;
            case GPS_STATUS_FOUND:
                gpsImage.setImageResource(R.drawable.gps_found);
                break;
            }
            break;
        case SETTINGS_NO_USE:
            gpsImage.setImageResource(R.drawable.gps_no_use);
            break;
        }
	}

	private void updateDuration() {
    	TextView text = (TextView)mControlLayout.findViewById(R.id.lw_pnl_duration);
        text.setText(mTrainingData.getUnitFormattedDuration(mUc));
	}

	/**
	 * Bounds are strict, so pixels on a tile edge or in a gap count as VIEW_OTHER. For example,
	 * (100, 20) lies in column 2, row 0 and gives VIEW_CONTROL_ICON, and (60, 100) lies in row 2
	 * and gives VIEW_PANEL_1. (42, 20) sits on an edge and gives VIEW_OTHER.
	 */
	public static int getClickedView(int touchX, int touchY) {
		int view = VIEW_OTHER;
		if ((COL_0_LEFT < touchX && touchX < COL_0_RIGHT) && (ROW_0_TOP < touchY && touchY < ROW_0_BOTTOM)) {
			view = VIEW_TRAINING_TYPE_ICON;
		}
		// Not chained to the first test, but the regions do not overlap, so at most one assignment
		// runs.
		if ((COL_2_LEFT < touchX && touchX < COL_2_RIGHT) && (ROW_0_TOP < touchY && touchY < ROW_0_BOTTOM)) {
			view = VIEW_CONTROL_ICON;
		}
		else if ((COL_0_LEFT < touchX && touchX < COL_2_RIGHT) && (ROW_2_TOP < touchY && touchY < ROW_2_BOTTOM)) {
			view = VIEW_PANEL_1;
		}

		return view;
	}
}
