package com.syrotro.appwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdjustTextView extends TextView {
	private final static String TAG = AdjustTextView.class.getSimpleName();

    private final AdjustTextView self = this;

    private String text = "";               // テキスト
    private int width = 0;                  // 幅
    private int height = 0;                 // 高さ
    private float textWidth = 0.0f;         // 文字幅
    private float textHeight = 0.0f;        // 文字高さ
    private Paint p = new Paint();          // ペイント
    private Paint.FontMetrics fm;

	public AdjustTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupPaint();
	}

	public AdjustTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupPaint();
	}

	public AdjustTextView(Context context) {
		super(context);

		setupPaint();
	}

	private void setupPaint() {
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
	}

	/**
	 * Stores the text, measures its width and redraws; the text size fitted in onSizeChanged is kept for the new text.
	 */
	public void setText(String text) {
		this.text = text;
		textWidth = p.measureText(text);
		invalidate();
	}

	/**
	 * fm is set only in onSizeChanged, so a size change must happen before the first draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float x = width / 2;
		float y = height / 2;

		// The text is right-aligned: it starts at the view width minus the text width, e.g. 200 -
		// 150 = 50.
		float vX = width - textWidth;
		// Ascent is negative, so this centres the glyphs vertically. For example, height 100,
		// ascent -40 and descent 10 give 50 - (-30)/2 = 65.
		float vY = y - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, vX, vY, p);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		this.width = width;
		this.height = height;

		// ビューからはみ出すまで文字サイズを大きくする
		for (float size = 1; ; size++) {
			// The size grows 1 px per pass. The loop ends with p at the last size whose width and
			// height still fit the view, and onDraw uses that size.
			p.setTextSize(size);
			fm = p.getFontMetrics();
			textWidth = p.measureText(text);
			textHeight = fm.descent - fm.ascent;

			if (textWidth > width || textHeight > height) {
				if (size > 1) {
					p.setTextSize(size - 1);
					fm = p.getFontMetrics();
					textWidth = p.measureText(text);
					textHeight = fm.descent - fm.ascent;
				}
				break;
			}
		}
	}
}
