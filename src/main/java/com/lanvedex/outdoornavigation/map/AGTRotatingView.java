/*
 * Base view for a bitmap drawn at a screen point and turned by an angle. Subclasses fill in
 * mScreenPos, the bitmap half sizes and the radius. updateMatrix then builds the draw transform
 * and updateBound the surrounding box, and both read mScreenPos, which the constructor leaves
 * null.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public abstract class AGTRotatingView extends View
{
    protected Paint mPaint;

    protected float mRotation;   
    protected Bitmap mBitmap;    
    protected Point mScreenPos;
    protected Matrix mMatrix;
    protected Rect mBound;
    protected int mBitmapHalfWidth;
    protected int mBitmapHalfHeight;
    protected int mBitmapRadius;
      
    public AGTRotatingView(Context aContext)
    {
        super(aContext);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mMatrix = new Matrix();
        mMatrix.reset();
        mBound = new Rect();
        mRotation = 0;
    }

    /**
     * Order matters: move the bitmap centre to the origin, rotate about it by mRotation degrees,
     * then move it to the screen point.
     */
    protected void updateMatrix()
    {
        mMatrix.setTranslate(-mBitmapHalfWidth, -mBitmapHalfHeight);
        mMatrix.postRotate(mRotation);
        mMatrix.postTranslate(mScreenPos.x, mScreenPos.y);
    }
    
    protected void updateBound()
    {
        // The box is a square with side 2 * mBitmapRadius, centred on the screen point.
        mBound.left = mScreenPos.x - mBitmapRadius;
        mBound.top = mScreenPos.y - mBitmapRadius;
        mBound.right = mScreenPos.x + mBitmapRadius;
        mBound.bottom = mScreenPos.y + mBitmapRadius;
    }

    /**
     * Only stores the angle and requests a redraw; mMatrix changes only when updateMatrix runs.
     */
    public void setOrientation(float aDegree)
    {
        mRotation = aDegree;
        invalidate();
    }
    

}
