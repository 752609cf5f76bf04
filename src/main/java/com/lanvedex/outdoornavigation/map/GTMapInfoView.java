/*
 * Draws a translucent rounded box near the top-left holding two text rows, the current map's name
 * and its zoom level. onDraw reuses the cached rows and box while the floored zoom and map id
 * match the last draw, and otherwise calls calculateAndDrawMapRect to rebuild them. drawMapRect
 * paints whatever is cached.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.List;

public class GTMapInfoView extends AGTMapLayerView {

	private static final int RECT_MIN_WIDTH = 80;

	private static final int TEXT_SIZE = 16;

	/**
	 * Not final: each constructor overwrites both row offsets with density-scaled values shared by
	 * all instances.
	 */
	private static int TEXT_OFFSET_ROW1_Y = 16;

	private static int TEXT_OFFSET_ROW2_Y = 32;

	private static final int TEXT_OFFSET_X = 5;

	private static final int BORDER_X = 5;

	private static final int BORDER_Y = 5;

	private static final int MARGIN = 10;

	/**
	 * -1 forces the first draw to compute the box for any non-negative zoom.
	 */
	private int mLastZoom = -1;

	private String mLastMapType;

	private String mLastRow1;

	private String mLastRow2;

	private RectF mLastScreenRect;

	private Paint mInnerPaint;

	private Paint mBorderPaint;

	private Paint mTextPaint;

	private Context aContext;

	private Canvas aCanvas;

	public GTMapInfoView(Context aContext) {
		super(aContext);

		this.aContext = aContext;

		mInnerPaint = new Paint();
		mInnerPaint.setColor(0x3F000000);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(0x7FFFFFFF);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);

		DisplayMetrics dm = aContext.getApplicationContext().getResources()
				.getDisplayMetrics();

		mTextPaint = new Paint();
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTextSize((float) (dm.density / 1.5 * TEXT_SIZE));
		mTextPaint.setAntiAlias(true);
		mTextPaint.setLinearText(true);

		// With density 1.5 the text is 16 px, the row 1 baseline is 16 and the row 2 baseline is
		// (int)35.2 = 35.
		TEXT_OFFSET_ROW1_Y = (int) (dm.density / 1.5 * TEXT_SIZE);
		TEXT_OFFSET_ROW2_Y = (int) (2.2 * (dm.density / 1.5 * TEXT_SIZE));
	}

	public Canvas getCanvas() {
		return aCanvas;
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		SGTSettings mSettings = SGTSettings.getInstance();

		this.aCanvas = aCanvas;
		
		int actualZoom = (int) Math.floor(mSettings.getMapZoom());
		String actualMapType = mSettings.getMapId();

		if (mLastZoom == actualZoom && mLastMapType == actualMapType) {
			drawMapRect(aCanvas);
		} else {
			mLastZoom = actualZoom;
			mLastMapType = actualMapType;

			calculateAndDrawMapRect(aCanvas);
		}
	}

	public void calculateAndDrawMapRect(Canvas aCanvas) {
		SGTSettings mSettings = SGTSettings.getInstance();
		SGTOnlineMapStore mOnlineMapStore = SGTOnlineMapStore.getInstance();
		List<GTOnlineMap> onlineMaps = null;
		// Falls back to the raw map id when no online map with this id is found.
		String row1 = mSettings.getMapId();

		if (mOnlineMapStore != null) {
			onlineMaps = mOnlineMapStore.getOnlineMaps();
		}

		if (onlineMaps != null && mSettings.getMapId().length() > 0) {
			GTOnlineMap map = mOnlineMapStore.getOnlineMap(mSettings
					.getMapId());
			if (map != null) {
				row1 = map.getName();
			}
		}

		// Shows mLastZoom, so onDraw must update it before calling; a direct call before any draw
		// prints -1.
		String row2 = getResources().getString(R.string.map_download_zoom_level) + " " + mLastZoom;

		Rect textRect = new Rect();

		mTextPaint.getTextBounds(row1, 0, row1.length(), textRect);
		int textXSize1 = textRect.width();

		mTextPaint.getTextBounds(row2, 0, row2.length(), textRect);
		int textXSize2 = textRect.width();

		int rectXSize = Math.max(textXSize1, textXSize2);
		rectXSize = Math.max(rectXSize, RECT_MIN_WIDTH);

		// Width is the wider row, at least 80, plus a 5 px border per side; height spans from the
		// margin to the row 2 offset plus both borders, e.g. 10 to 55 at density 1.5.
		RectF screenRect = new RectF(MARGIN, MARGIN, MARGIN + rectXSize
				+ BORDER_X * 2, MARGIN + TEXT_OFFSET_ROW2_Y + BORDER_Y * 2);
		
		this.mLastRow1 = row1;
		this.mLastRow2 = row2;
		this.mLastScreenRect = screenRect;
		
		drawMapRect(aCanvas);
	}

	/**
	 * Reads only cached fields, so a prior calculateAndDrawMapRect is required.
	 */
	private void drawMapRect(Canvas aCanvas) {
		aCanvas.drawRoundRect(mLastScreenRect, 5, 5, mInnerPaint);
		aCanvas.drawRoundRect(mLastScreenRect, 5, 5, mBorderPaint);

		drawText(aCanvas, mLastScreenRect, mLastRow1, TEXT_OFFSET_ROW1_Y);
		drawText(aCanvas, mLastScreenRect, mLastRow2, TEXT_OFFSET_ROW2_Y);
	}

	private void drawText(Canvas aCanvas, RectF aScreenRect, String aText,
			int aPosY) {
		// aPosY is the baseline's distance below the box top.
		aCanvas.drawText(aText, aScreenRect.left + BORDER_X, aScreenRect.top
				+ aPosY, mTextPaint);
	}

}
