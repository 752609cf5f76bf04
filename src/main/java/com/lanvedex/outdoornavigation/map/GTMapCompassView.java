/*
 * Draws a compass bitmap rotated by the base class; its screen position is fixed in the
 * constructor and each draw only refreshes the matrix and bound.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Compass bitmap that rotates with the map.
 */
public class GTMapCompassView extends AGTRotatingView {

	public GTMapCompassView(Context aContext, Bitmap aCompassBmp) {
		super(aContext);

		// The bitmap must be non-null here, since its size is read right away.
		mBitmap = aCompassBmp;
		mBitmapHalfWidth = mBitmap.getWidth() >> 1;
		mBitmapHalfHeight = mBitmap.getHeight() >> 1;
		mBitmapRadius = (int) Math.sqrt(mBitmapHalfWidth * mBitmapHalfWidth
				+ mBitmapHalfHeight * mBitmapHalfHeight) + 1;
		mScreenPos = new Point(mBitmapHalfWidth, mBitmapHalfHeight);
	}

	@Override
	public void onDraw(Canvas aCanvas) {
		if (mBitmap == null) {
			return;
		}

		updateMatrix();
		updateBound();

		aCanvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}

}
