/*
 * Draws a marker bitmap at a geographic position on the map, converting it to screen coordinates
 * through the map manager on every draw so the marker follows panning and zooming. setPosition
 * switches between the active and inactive bitmap and requests a redraw.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Represents an object or a pointer on the map.
 */
public class GTLocationView extends AGTRotatingView {

	private GTLatLon mPosition;
	private Bitmap mBitmapActive;
	private Bitmap mBitmapInactive;

	public GTLocationView(Context aContext, int aResIdActive, int aResIdInactive) {
		super(aContext);

		mScreenPos = new Point();
		mBitmapActive = BitmapFactory.decodeResource(aContext.getResources(),
				aResIdActive);
		mBitmapInactive = BitmapFactory.decodeResource(aContext.getResources(),
				aResIdInactive);

		mBitmap = mBitmapActive;

		if (mBitmap != null) {
			mBitmapHalfWidth = mBitmap.getWidth() >> 1;
			mBitmapHalfHeight = mBitmap.getHeight() >> 1;
			// Radius is the half-diagonal plus one, e.g. a 32x20 bitmap gives halves 16 and 10,
			// sqrt(356) is about 18.9, cast to 18, so 19.
			mBitmapRadius = (int) Math.sqrt(mBitmapHalfWidth * mBitmapHalfWidth
					+ mBitmapHalfHeight * mBitmapHalfHeight) + 1;
		}

		mPosition = new GTLatLon(0, 0);
	}

	@Override
	public void onDraw(Canvas aCanvas) {
		if (mPosition == null) {
			return;
		}

		// Decoding can yield null, in which case nothing is drawn.
		if (mBitmap == null) {
			return;
		}

		updateScreenPos();
		updateMatrix();
		updateBound();

		aCanvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}

	public void setPosition(GTLatLon aPos, boolean aActive) {
		mBitmap = aActive ? mBitmapActive : mBitmapInactive;
		mPosition = aPos;

		updateScreenPos();
		updateBound();
		invalidate(mBound);
		invalidate();
	}

	private void updateScreenPos() {
		mScreenPos = SGTMapManager.getInstance().getMap()
				.geoToScreen(mPosition);
	}
}
