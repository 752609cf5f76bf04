package com.lanvedex.outdoornavigation.speedometer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import org.osmdroid.api.IProjection;

/**
 * Draws one bitmap needle, rotated about its centre and placed at mScreenPos.
 */
public class GTIndicatorView extends View {
	private Bitmap			mIndicator = null;	///< Indicator
	private int mReqMinHeight = 100;	///< Min view height
	private int mReqMinWidth = 100;	///< Min view width
	private int mIndicatorRadius = 0;	///< Indicator radius
	private int	mIndicatorHalfWidth = 0;	///< Indicator half width
	private int	mIndicatorHalfHeight = 0;	///< Indicator half height
	private double mStartDegree;	///< Scale start degree
	private double mDegreeRange;	///< Scale degree range
	private int mStartSpeed;	///< Scale start speed
	private int mEndSpeed;	///< Scale end speed
	
	protected Paint			mIndicatorPaint = new Paint();	///< Indicator paint
	protected Matrix		mIndicatorMatrix;	///< Indicator transform Matrix
	protected Rect			mBound;	///< Bound
	protected IProjection	mIndicatorProjection;	///< Projection
	protected Point			mScreenPos;	///< Screen position
	protected double		mIndicatorRotation;	///< Rotation in degrees
	
	public GTIndicatorView(Context aContext) {
		super(aContext);
		// Init indicator
		mIndicatorPaint.setAntiAlias(true);
		mIndicatorPaint.setFilterBitmap(true);
		
		// Allocate bound and set position
		mIndicatorMatrix = new Matrix();
		mIndicatorMatrix.reset();
		mBound = new Rect();
		mScreenPos = new Point(0, 0);	
	}
	
	public void setIndicator(Context aContext, int aIndicatorResource) {
		// Load indicator from resources
		mIndicator = BitmapFactory.decodeResource(aContext.getResources(), aIndicatorResource);
		
		if( mIndicator != null ) {
			setSize((int)mIndicator.getHeight(), (int)mIndicator.getHeight());
			// Update
			mIndicatorHalfWidth = 	mIndicator.getWidth() >> 1;
			mIndicatorHalfHeight = 	mIndicator.getHeight() >> 1;
			// The radius is the half-diagonal plus 1, so the square bound holds the bitmap at any
			// rotation. For a 40x100 bitmap: sqrt(20*20 + 50*50) = 53.85, which gives 53 + 1 = 54.
			mIndicatorRadius = (int)Math.sqrt(mIndicatorHalfWidth*mIndicatorHalfWidth + mIndicatorHalfHeight*mIndicatorHalfHeight) + 1;
		}
	}
	
	/**
	 * Must be called before setOrientationIndicator. aEndSpeed must differ from aStartSpeed, or
	 * the degrees-per-unit step divides by zero.
	 */
	public void setDegreesAndSpeeds(double aStartDegree, double aDegreeRange, int aStartSpeed, int aEndSpeed) {
		mStartDegree = aStartDegree;      
		mDegreeRange = aDegreeRange;  
		mStartSpeed = aStartSpeed;        
		mEndSpeed = aEndSpeed;          	      	
	}
	
	public void setSize(int aWidth, int aHeight) {
		mReqMinWidth = aWidth;
		mReqMinHeight = aHeight;
		
		// The needle is centred in the requested size. For example, 100x100 gives (50, 50).
		mScreenPos = new Point((int)(mReqMinWidth >> 1), (int)(mReqMinHeight >> 1));
	}
	
	/*
	 * Update transform matrix
	 */
	protected void updateMatrix(Matrix aMatrix, double aRotation, int aHalfWidth, int aHalfHeight) {
		// Set initial translate
		aMatrix.setTranslate(-(float)aHalfWidth, -(float)aHalfHeight);
		// Rotate
		aMatrix.postRotate((float)aRotation);
		// Translate to indicator position
		aMatrix.postTranslate(mScreenPos.x, mScreenPos.y);
	}
	
	/*
	 * Update bound
	 */
	protected void updateBound() {
		// Set bound as square 
		mBound.left = mScreenPos.x - mIndicatorRadius;
		// The bound depends only on position and radius, not rotation, so one square covers the
		// old and new needle.
		mBound.top = mScreenPos.y - mIndicatorRadius;
		mBound.right = mScreenPos.x + mIndicatorRadius;
		mBound.bottom = mScreenPos.y + mIndicatorRadius;	
	}
	
	public void setOrientationIndicator(int aSpeed) {
		// Degrees per speed unit is mDegreeRange/(mEndSpeed - mStartSpeed), applied to aSpeed
		// minus mStartSpeed. With start 225, range 270 and speeds 0..180, the step is 1.5, so speed 60 gives
		// 225 - 90 = 135.
		double degree = mStartDegree - mDegreeRange/(mEndSpeed - mStartSpeed)*(aSpeed - mStartSpeed);
		
		// Canvas rotation is clockwise for positive angles. After this negation, a positive
		// mDegreeRange turns the needle clockwise as speed rises.
		mIndicatorRotation = -degree;

		// Redraws only the needle square. draw() recomputes the matrix from the new rotation.
		invalidate(mBound);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	@Override
	public void draw(Canvas aCanvas) {
		if( mIndicator != null ) {
			// Update matrix
			updateMatrix(mIndicatorMatrix, mIndicatorRotation, mIndicatorHalfWidth, mIndicatorHalfHeight);
			// Update bound around indicator position
			updateBound();
			// Draw
			aCanvas.drawBitmap(mIndicator, mIndicatorMatrix, mIndicatorPaint);
		}
		
		super.draw(aCanvas);
	}
	
	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, mReqMinWidth);	
	}
	
	private int measureHeight(int measureSpec) {
		return getMeasurement(measureSpec, mReqMinHeight);
	}
	
	private int getMeasurement( int measureSpec, int preferred ) {
		int specSize 		= MeasureSpec.getSize(measureSpec);
		int measurement;

		// EXACTLY takes the given size, AT_MOST caps the preferred size, and UNSPECIFIED takes the
		// preferred size as is.
		switch(MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY: {
				// This means the width of this view has been given.
				measurement = specSize;
				break;
			}
			case MeasureSpec.AT_MOST: {
				// Take the minimum of the preferred size and what we were told to be.
				measurement = Math.min(preferred, specSize);
				break;
			}
			default: {
				measurement = preferred;
				break;
			}
		}

		return measurement;
	}
}
