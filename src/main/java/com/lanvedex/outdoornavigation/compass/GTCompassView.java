package com.lanvedex.outdoornavigation.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.lanvedex.outdoornavigation.R;

import org.osmdroid.api.IProjection;

/**
 * Draws a dial bitmap and an arrow bitmap, each rotated about its own centre and placed at
 * mScreenPos.
 */
public class GTCompassView extends View
{
	private Bitmap mCompass = null;
	private Bitmap mCompassArrow = null;

	protected float mCompassRotation;
	protected float mCompassArrowRotation;

	// Set fixed size of view
	private int mReqMinHeight = 100;
	private int mReqMinWidth = 100;

	// Half width of compass image
	private int mCompassHalfWidth = 0;
	private int mCompassHalfHeight = 0;
	private int mCompassRadius = 0;

	private int mCompassArrowHalfWidth = 0;
	private int mCompassArrowHalfHeight = 0;

	protected Paint mCompassPaint = new Paint();
	protected Matrix mCompassMatrix;
	protected Paint mCompassArrowPaint;
	protected Matrix mCompassArrowMatrix;
	protected IProjection mCompassProjection;
	protected IProjection mCompassArrowProjection;

	// After rotation, we will need to invalidate Rect
	// Bitmap is symetrical so we do not need to calculate four conners of it
	protected Rect mBound;
	// Center of screen
	protected Point mScreenPos;

	// ////////////////////////////////////////////////////////////
	// ////////////////////// Constructor /////////////////////////
	// ////////////////////////////////////////////////////////////
	public GTCompassView(Context aCompassActivity)
	{
		super(aCompassActivity);
		mCompassPaint.setAntiAlias(true);
		mCompassPaint.setFilterBitmap(true);

		mCompassMatrix = new Matrix();
		mCompassMatrix.reset();

		mCompassArrowPaint = new Paint();
		mCompassArrowPaint.setAntiAlias(true);
		mCompassArrowPaint.setFilterBitmap(true);

		mCompassArrowMatrix = new Matrix();
		mCompassArrowMatrix.reset();

		mBound = new Rect();
		mScreenPos = new Point(0, 0);
	}

	/**
	 * Construct Compass view depending on compass source
	 * 
	 * @param aCompassActivity
	 *            : context activity
	 * @param aCompassType
	 *            : compass type
	 */
	public void setCompassType(Context aCompassActivity, EGTCompassResType aCompassType)
	{
		// Decide which layout to load
		switch (aCompassType)
		{
		case COMPASS_BASE:
			mCompass = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.basic_compass);
			mCompassArrow = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.basic_compass_arrow);
			break;
		case COMPASS_ADV_PAGE1:
			mCompass = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.compass);
			mCompassArrow = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.compass_arrow);
			break;
		case COMPASS_ADV_PAGE2:
			mCompass = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.compass_small);
			mCompassArrow = BitmapFactory.decodeResource(aCompassActivity.getResources(), R.drawable.compass_arrow_small);
			break;

		default:
			break;
		}

		if (mCompass != null)
		{
			// Halving by shift rounds down, e.g. a width of 201 gives 100.
			mCompassHalfWidth = mCompass.getWidth() >> 1;
			mCompassHalfHeight = mCompass.getHeight() >> 1;

			// It ensures hypotenuse of triangle created by half of width and height
			// Add one pixel to ensure that the whole picture is included
			mCompassRadius = (int) Math.sqrt(mCompassHalfWidth * mCompassHalfWidth + mCompassHalfHeight * mCompassHalfHeight) + 1;
		}
		// The arrow gets no radius of its own; redraws are bounded by the dial radius only.
		if (mCompassArrow != null)
		{
			mCompassArrowHalfWidth = mCompassArrow.getWidth() >> 1;
			mCompassArrowHalfHeight = mCompassArrow.getHeight() >> 1;
		}
	}

	public void setSize(int aReqMinWidth, int aReqMinHeight)
	{
		mReqMinWidth = aReqMinWidth;
		mReqMinHeight = aReqMinHeight;
		// The centre comes from the requested size, not the measured size, so the view should be
		// laid out at that size.
		mScreenPos = new Point(mReqMinWidth >> 1, mReqMinHeight >> 1);

	}

	// ////////////////////////////////////////////////////////////
	// /////////////////// View Implementation ////////////////////
	// ////////////////////////////////////////////////////////////
	protected void updateMatrix(Matrix aMatrix, float aRotation, int aHalfWidth, int aHalfHeight)
	{
		// Always update Matrix firstly

		aMatrix.setTranslate(-aHalfWidth, -aHalfHeight);

		aMatrix.postRotate(aRotation);

		aMatrix.postTranslate(mScreenPos.x, mScreenPos.y);
	}

	// Invalidate bounding box
	// Be aware, always use update matrix before use it
	protected void updateBound()
	{
		// A square of side 2 * radius around the centre. It stays at zero until a dial is loaded
		// and drawn once.
		mBound.left = mScreenPos.x - mCompassRadius;
		mBound.top = mScreenPos.y - mCompassRadius;
		mBound.right = mScreenPos.x + mCompassRadius;
		mBound.bottom = mScreenPos.y + mCompassRadius;
	}

	/**
	 * Orientation of "compass" view
	 * 
	 * @param degrees
	 *            : set compass orientation
	 */
	public void setOrientationCompass(float degrees)
	{
		mCompassRotation = degrees;
		// Only the dial's bounding square is redrawn, so the arrow must fit inside the dial to be
		// refreshed.
		invalidate(mBound);
	}

	public void setOrientationCompassArrow(float degrees)
	{
		mCompassArrowRotation = degrees;
		invalidate(mBound);
	}

	// ////////////////////////////////////////////////////////////
	// //////////////////// View Implementation ///////////////////
	// ////////////////////////////////////////////////////////////
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	@Override
	public void draw(Canvas c)
	{
		// The dial is drawn first so the arrow lies on top. The bound is refreshed here, after its
		// matrix.
		if (mCompass != null)
		{
			updateMatrix(mCompassMatrix, mCompassRotation, mCompassHalfWidth, mCompassHalfHeight);
			updateBound();
			c.drawBitmap(mCompass, mCompassMatrix, mCompassPaint);
		}
		if (mCompassArrow != null)
		{
			updateMatrix(mCompassArrowMatrix, mCompassArrowRotation, mCompassArrowHalfWidth, mCompassArrowHalfHeight);
			c.drawBitmap(mCompassArrow, mCompassArrowMatrix, mCompassArrowPaint);
		}
		super.draw(c);

	}

	// ////////////////////////////////////////////////////////////
	// /////////////////// Misc private methods ///////////////////
	// ////////////////////////////////////////////////////////////
	private int measureWidth(int measureSpec)
	{
		return getMeasurement(measureSpec, mReqMinWidth);
	}

	private int measureHeight(int measureSpec)
	{
		return getMeasurement(measureSpec, mReqMinHeight);
	}

	/**
	 * Determines the size of this view along one dimension
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @param preferred
	 *            : Default size when no properties defined
	 * @return The size of the view, honoring constraints from measureSpec
	 */
	private int getMeasurement(int measureSpec, int preferred)
	{
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec))
		{
		case MeasureSpec.EXACTLY:
			// This means the size of this view has been given.
			measurement = specSize;
			break;
		// For example, a preferred size of 480 with an AT_MOST limit of 400 gives 400.
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		// UNSPECIFIED mode returns the requested size as is.
		default:
			measurement = preferred;
			break;
		}
		return measurement;
	}
}
