/*
 * Renders the map balloon for one rally participant into an off-screen bitmap. The balloon has a
 * grey shadow, a rounded body coloured by the data's getMy flag, a favourite star for entries not
 * flagged as own, a spike line pointing down and the user name. The constructor loads paints, star
 * bitmaps and pixel sizes from resources, after which createBitmap can be called for each
 * participant. The size fields are static, so every construction overwrites them for all
 * instances.
 */
package com.syrotro.ui.rally;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.syrotro.R;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.data.RallyUserData;

/**
 * RallyData用バルーン描画クラス.
 */
public class CompetitorBalloon {
	/** class name. */
	@SuppressWarnings("unused")
	private static final String TAG = CompetitorBalloon.class.getSimpleName();
	private final CompetitorBalloon self = this;

	/** コンストラクター. */
	public CompetitorBalloon(Context context) {
		init(context);
	}

	/** ペイント1. */
	private Paint paintBln;
	/** ペイント2. */
	private Paint paintMyBln;
	/** ペイント3. */
	private Paint paintShd;
	/** ペイント4. */
	private Paint paintTxt;
	/** フォントメトリックス. */
	private Paint.FontMetrics fontMetrics;
	/** お気に入り用矩形. */
	private RectF RECTF_FAV;
	/** お気に入り用ビットマップON. */
	private Bitmap bmpFavoriteOn;
	/** お気に入り用ビットマップOFF. */
	private Bitmap bmpFavoriteOff;

	/** バルーンサイズオフセット. */
	private static int SIZE_OFFSET;
	/** パディングサイズ横. */
	private static int BALLOON_PADDING_WIDTH;
	/** パディングサイズ縦. */
	private static int BALLOON_PADDING_HEIGHT;
	/** ビットマップ上下幅. */
	private static int BITMAP_PADDING_WIDTH;
	/** 角丸の半径. */
	private static int RX;
	/** スパイク線の太さ. */
	private static int STROKE_WIDTH;
	/** 線補正. */
	private static int LINE_ADD;

	/**
	 * 初期化.
	 * @param context コンテキスト
	 */
	private void init(Context context) {
		// ペイント
		paintBln = new Paint();
		paintBln.setAntiAlias(true);
		paintBln.setColor(context.getResources().getColor(R.color.color_graph_pain));
		paintMyBln = new Paint();
		paintMyBln.setAntiAlias(true);
		paintMyBln.setColor(context.getResources().getColor(R.color.color_my_rally_data));
		paintShd = new Paint();
		paintShd.setAntiAlias(true);
		paintShd.setColor(Color.GRAY);
		paintTxt = new Paint();
		paintTxt.setAntiAlias(true);
		paintTxt.setColor(Color.BLACK);	// 黒色
		paintTxt.setStyle(Paint.Style.FILL);
		paintTxt.setTextSize(context.getResources().getDimension(R.dimen.text_size_small));
		// Metrics are read after the text size is set, so the line height used in createBitmap
		// matches the drawn text; they are not refreshed if paintTxt changes later.
		fontMetrics = paintTxt.getFontMetrics();

		// お気に入り用ビットマップ
		bmpFavoriteOn = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.staron)).getBitmap();
		bmpFavoriteOff = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.staroff)).getBitmap();
		// The star is drawn into this fixed rectangle, and its right edge also decides where the
		// name text starts and how wide the body is.
		RECTF_FAV = new RectF(
				(float) context.getResources().getDimension(R.dimen.competition_overlay_rectf_fav_left),
				(float) context.getResources().getDimension(R.dimen.competition_overlay_rectf_fav_top),
				(float) context.getResources().getDimension(R.dimen.competition_overlay_rectf_fav_right),
				(float) context.getResources().getDimension(R.dimen.competition_overlay_rectf_fav_bottom)
				);

		// バルーンサイズ
		SIZE_OFFSET = (int) context.getResources().getDimension(R.dimen.competition_overlay_offset);
		BALLOON_PADDING_WIDTH = (int) context.getResources().getDimension(R.dimen.competition_overlay_balloon_padding_width);
		BALLOON_PADDING_HEIGHT = (int) context.getResources().getDimension(R.dimen.competition_overlay_balloon_padding_height);
		BITMAP_PADDING_WIDTH = (int) context.getResources().getDimension(R.dimen.competition_overlay_bitmap_padding_width);
		RX = (int) context.getResources().getDimension(R.dimen.competition_overlay_rx);
		STROKE_WIDTH = (int) context.getResources().getDimension(R.dimen.competition_overlay_stroke_width);
		LINE_ADD = (int) context.getResources().getDimension(R.dimen.competition_overlay_line_add);
	}

	/**
	 * バルーンのビットマップ生成.
	 * @param data	ユーザーデータ
	 * @param favData	お気に入りデータ
	 * @return	バルーンのビットマップ
	 */
	public Bitmap createBitmap(RallyUserData data, RallyFavoriteData favData) {
		// バルーン名
		String balloonName = data.getuName();
		// 文字列の幅,行高さ
		float textWidth = paintTxt.measureText(balloonName);
		// Line height runs from the font's top extent to its bottom extent, both measured from the
		// baseline, so it covers ascenders and descenders.
		float textHeight = fontMetrics.bottom - fontMetrics.top;

		// 角丸枠の幅,高さ
		float fw = RECTF_FAV.right + textWidth + BALLOON_PADDING_WIDTH;
		// With a star rectangle ending at 30, text 100 wide and width padding 10, the body is 140
		// wide; text 20 high plus height padding 8 makes it 28 high.
		float fh = textHeight + BALLOON_PADDING_HEIGHT;
		// The bitmap is SIZE_OFFSET taller than the body, leaving room below it for the spike, and
		// BITMAP_PADDING_WIDTH wider for the shadow; with offset 12 and padding 4 the example
		// bitmap is 144 by 40.
		float bitmapTop = fh + SIZE_OFFSET;

		// 角丸枠+吹き出し用のバルーン
		Bitmap itemWindow = Bitmap.createBitmap((int) fw + BITMAP_PADDING_WIDTH, (int) bitmapTop, Bitmap.Config.ARGB_8888);

		// 角丸枠+吹き出し用のバルーンに文字描画
		Canvas c = new Canvas(itemWindow);
		Paint p = null;

		// 影
		RectF shadow = new RectF(BITMAP_PADDING_WIDTH + 0,
				BITMAP_PADDING_WIDTH + 0,
				BITMAP_PADDING_WIDTH + fw,
				BITMAP_PADDING_WIDTH + fh);
		// The shadow is painted first, shifted right and down by BITMAP_PADDING_WIDTH, so the body
		// drawn next covers all of it but the offset edge.
		c.drawRoundRect(shadow, RX, RX, paintShd);

		// 本体
		RectF balloon = new RectF(0,0,fw,fh);
		// The own entry gets its own colour and no star; the chosen paint is kept in p for the
		// spike.
		if (data.getMy() == true) {
			c.drawRoundRect(balloon, RX, RX, paintMyBln);
			p = paintMyBln;
		} else {
			c.drawRoundRect(balloon, RX, RX, paintBln);
			p = paintBln;
			// お気に入り画像
			if (favData.getFavList().contains(data.getuId()) == false) {
				// The off star is used when the user id is absent from the favourite list.
				c.drawBitmap(bmpFavoriteOff, null, RECTF_FAV, paintBln);
			} else {
				c.drawBitmap(bmpFavoriteOn, null, RECTF_FAV, paintBln);
			}
		}

		// バルーンから現在地までのスパイク線
		p.setStrokeWidth(STROKE_WIDTH);
		// The stroke width is set on the shared balloon paint itself, so it stays on that paint.
		// The spike runs from the bitmap's bottom edge at half the padded width to a point near
		// the body's lower edge at a quarter of it, pulled in by LINE_ADD. For a 144-pixel-wide
		// bitmap that is from x 72 to x 36 minus LINE_ADD.
		c.drawLine(
				(float)(BITMAP_PADDING_WIDTH + fw) / 2,
				(int) bitmapTop,
				(float)(BITMAP_PADDING_WIDTH + fw) / 4 - LINE_ADD,
				(float)(fh) - LINE_ADD,
				p);

		// The baseline sits at the full line height, and x starts after the star rectangle plus
		// the shadow offset.
		c.drawText(balloonName, BITMAP_PADDING_WIDTH + RECTF_FAV.right, textHeight, paintTxt);

		return itemWindow;
	}
}
