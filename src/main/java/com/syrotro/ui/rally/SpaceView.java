/*
 * Draws a space-themed progress picture: Earth near the top, the Moon at the bottom, a tall oval
 * track between their centres with a highlighted arc for progress, a checkpoint on the Moon and
 * start and goal markers on Earth. init loads the bitmaps and paints. onSizeChanged turns the view
 * size and dimension resources into the rectangles that onDraw paints into. setState changes the
 * progress fraction and requests a redraw. init must run before onSizeChanged, because the
 * checkpoint rectangle reads BMP_CHECKPOINT's size.
 */
package com.syrotro.ui.rally;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrotro.R;

public class SpaceView extends View {

	private static final String TAG = SpaceView.class.getSimpleName();
	private final SpaceView self = this;

	/**
	 * Static, so every instance shares these bitmaps, and each newly built SpaceView decodes them
	 * again and overwrites them.
	 */
	private static Bitmap BMP_EARTH;
	private static Bitmap BMP_MOON;
	private static Bitmap BMP_START;
	private static Bitmap BMP_GOAL;
	private static Bitmap BMP_CHECKPOINT;

	/**
	 * Pixel width of the oval track's bounding box; its height runs from Earth's centre to the
	 * Moon's centre, so the track is a tall, narrow ellipse.
	 */
	private static final int PATH_WIDTH = 96;

	private static Paint paint;
	private static Paint paintPath;
	private static Paint paintLine;

	private RectF rectEarth;
	private RectF rectMoon;
	private RectF rectPath;
	private RectF rectCP;
	private RectF rectST;
	private RectF rectGL;

	/**
	 * Progress fraction; onDraw multiplies it by 350 degrees, so 0 draws no walked arc and 0.5
	 * draws a 175-degree arc.
	 */
	private float state = 0;

	public SpaceView(Context context) {
		super(context);

		init(context);
	}
	public SpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	public SpaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	private void init(Context context) {
		BMP_EARTH = BitmapFactory.decodeResource(context.getResources(), R.drawable.earth);
		BMP_MOON = BitmapFactory.decodeResource(context.getResources(), R.drawable.moon);
		BMP_START = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_point);
		BMP_GOAL = BitmapFactory.decodeResource(context.getResources(), R.drawable.goal_point);
		BMP_CHECKPOINT = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkpoint);

		paint = new Paint();
		paint.setAntiAlias(true);

		paintPath = new Paint();
		paintPath.setAntiAlias(true);
		paintPath.setStyle(Paint.Style.STROKE);
		paintPath.setStrokeWidth(3);
		paintPath.setColor(context.getResources().getColor(R.color.color_line_na));

		// Copies paintPath so the walked line keeps the same stroke style and width and differs
		// only in colour.
		paintLine = new Paint(paintPath);
		paintLine.setColor(context.getResources().getColor(R.color.color_line_walk));
	}
	/**
	 * Earth is a square of size_earth, centred horizontally at the top; the Moon is width_moon by
	 * height_moon, centred at the bottom. For example, w=480 and size_earth=200 give Earth
	 * left=140 and right=340.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		Float leftEarth = (w - getResources().getDimension(R.dimen.size_earth))/2;
		Float topEarth = (float) 0;
		Float rightEarth = leftEarth+getResources().getDimension(R.dimen.size_earth);
		Float bottomEarth = getResources().getDimension(R.dimen.size_earth);

		Float leftMoon = (w - getResources().getDimension(R.dimen.width_moon))/2;
		Float topMoon = h - getResources().getDimension(R.dimen.height_moon);
		Float rightMoon = leftMoon+getResources().getDimension(R.dimen.width_moon);
		Float bottomMoon = (float) h;

		Float offset = 6f;


		rectMoon = new RectF(leftMoon, topMoon, rightMoon, bottomMoon);
		rectEarth = new RectF(leftEarth, topEarth, rightEarth, bottomEarth);
		// (w-PATH_WIDTH)/2 is integer division, so w=481 gives left=192; the track spans
		// vertically from Earth's centre to the Moon's centre.
		rectPath = new RectF((w-PATH_WIDTH)/2, rectEarth.centerY(), (w-PATH_WIDTH)/2+PATH_WIDTH, rectMoon.centerY());
		// Centres the checkpoint on the Moon's centre at the bitmap's own pixel size.
		rectCP = new RectF(rectMoon.centerX()-BMP_CHECKPOINT.getWidth()/2,
				rectMoon.centerY()-BMP_CHECKPOINT.getHeight()/2,
				rectMoon.centerX()+BMP_CHECKPOINT.getWidth()/2,
				rectMoon.centerY()+BMP_CHECKPOINT.getHeight()/2);
		// Start and goal have the same size, and both have their bottom edge on Earth's centre;
		// start is shifted right by offset and goal left by it, so they sit 12 px apart.
		rectST = new RectF(rectEarth.centerX()-getResources().getDimension(R.dimen.width_stgl)/2+offset,
				rectEarth.centerY()-getResources().getDimension(R.dimen.height_stgl),
				rectEarth.centerX()+getResources().getDimension(R.dimen.width_stgl)/2+offset,
				rectEarth.centerY());
		rectGL = new RectF(rectEarth.centerX()-getResources().getDimension(R.dimen.width_stgl)/2-offset,
				rectEarth.centerY()-getResources().getDimension(R.dimen.height_stgl),
				rectEarth.centerX()+getResources().getDimension(R.dimen.width_stgl)/2-offset,
				rectEarth.centerY());
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fills the whole view with opaque black each frame before anything else is drawn.
		canvas.drawARGB(255, 0, 0, 0);
		canvas.drawBitmap(BMP_EARTH, null, rectEarth, paint);
		canvas.drawBitmap(BMP_MOON, null, rectMoon, paint);
		// Angles start at -85 degrees, 5 degrees clockwise from the top, and sweep 350, which
		// leaves a 10-degree gap at the top. The full track is drawn first so the walked arc
		// paints over it.
		canvas.drawArc(rectPath, -85, 350, false, paintPath);
		canvas.drawArc(rectPath, -85, 350*state, false, paintLine);
		// The markers are drawn after the arcs so they sit on top of the lines.
		canvas.drawBitmap(BMP_CHECKPOINT, null, rectCP, paint);
		canvas.drawBitmap(BMP_START, null, rectST, paint);
		canvas.drawBitmap(BMP_GOAL, null, rectGL, paint);
	}

	/**
	 * invalidate only schedules onDraw; like any View invalidate, it must be called on the UI
	 * thread.
	 */
	public void setState (float state)
	{
		this.state = state;
		this.invalidate();
	}

}
