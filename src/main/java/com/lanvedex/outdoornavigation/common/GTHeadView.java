/*
 * Draws a rectangle filled with one color and reports a preferred size, taken from the screen type
 * in SGTSettings or from explicit constructor sizes, to the layout through onMeasure. A nested
 * helper loads a bitmap resource at a fixed position, draws it and hit-tests points against its
 * bounds.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class GTHeadView extends View
{
	protected int mActualWidth;
	protected int mActualHeight;
	protected int mColor;
		
	public GTHeadView(Context context, int aColor, int aX, int aY) {
		super(context);
		
		SGTSettings set = SGTSettings.getInstance();
		
		switch (set.getScreenType())
		{
			case SCREEN_TYPE_320x480:				
				mActualWidth = 296;
				mActualHeight = 40;
				break;
			case SCREEN_TYPE_480x800:
				mActualWidth = 444;
				mActualHeight = 60;
				break;
			default:
				// Scale the 480x800 size to the actual screen
				double ratioW = set.getScreenWidth() / 480.0;
				double ratioH = set.getScreenHeight() / 800.0;
				
				// 296*1.5 and 40*1.5 give the 444x60 of the 480x800 case, then scaled by the
				// screen's ratio; on 720x1280 that is 444*1.5 = 666 by 60*1.6 = 96.
				mActualWidth = (int) (296 * 1.5 * ratioW);
				mActualHeight = (int) (40 * 1.5 * ratioH);
				break;
		}
		
		// An aX or aY of 0 or more replaces the screen-based width or height; -1 keeps the
		// computed value.
		if (aX > -1)
		{
			mActualWidth = aX;
		}

		if (aY > -1)
		{
			mActualHeight = aY;
		}
		
		mColor = aColor;
	}	
	
	@Override
	protected void onDraw(Canvas aCanvas) {
		aCanvas.drawColor(mColor);
		
		super.onDraw(aCanvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, mActualWidth);
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		return getMeasurement(measureSpec, mActualHeight);
	}
	
	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the preferred size at it (preferred 444 with
	 * limit 400 gives 400), and UNSPECIFIED keeps the preferred size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			result = Math.min(preferred, specSize);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			result = preferred;
		}
	
		return result;
	}
	
	
	public class GTBitmapAndPos
	{
		private Bitmap mBitmap;
		private float mPosX;
		private float mPosY;
		private RectF mBoundary;
		
		public GTBitmapAndPos(Context aContext, float aPosX, float aPosY, int aResourceID)
		{
			mBitmap = BitmapFactory.decodeResource(aContext.getResources(), aResourceID);
			
			if (mBitmap != null)
			{
				mPosX = aPosX;
				mPosY = aPosY;
				
				mBoundary = new RectF(mPosX, mPosY, mPosX + mBitmap.getWidth(), mPosY + mBitmap.getHeight());
			}
		}
		
		public void DrawBitmap(Canvas aCanvas, Paint aPaint)
		{
			if (mBitmap != null)
			{
				aCanvas.drawBitmap(mBitmap, mPosX, mPosY, aPaint);
			}
		}
		
		public boolean isInside(float aX, float aY)
		{
			// mBoundary is set only when the bitmap decodes, so the null check avoids touching it
			// and reports false for a missing image.
			boolean result = (mBitmap == null ? false : mBoundary.contains(aX, aY));
			
			return result;
		}	
	};
	
	
};
