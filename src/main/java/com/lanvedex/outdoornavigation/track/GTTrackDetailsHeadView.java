package com.lanvedex.outdoornavigation.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTHeadView;
import com.lanvedex.outdoornavigation.common.SGTSettings;

/**
 * Header view class specialized for GTTrackDetailsActivity.
 */
public class GTTrackDetailsHeadView extends GTHeadView
{
	// Walker GTBitmapAndPos object.
	private GTBitmapAndPos mWalker = null;
	// Paint for bitmap drawing.
	private Paint mPaint = new Paint();
    
	/**
	 * Constructor
	 * @param aContext - context
	 */
	public GTTrackDetailsHeadView(Context aContext){
		
		// Constructor of base class
		super(aContext, -7558091, -1, -1);
		
		// Get instance of settings.
		SGTSettings settings = SGTSettings.getInstance();

		// Check screen type.
		switch (settings.getScreenType()) {
		
		// The walker is drawn at offset (4, 4) on a 320x480 screen.
		case SCREEN_TYPE_320x480:
			// For 320x480 screen, no scaling needed.
			mWalker = new GTBitmapAndPos(
					aContext, 
					4, 
					4,
					R.drawable.walking);
			break;
		
		// 6 is 4 × 1.5, matching the larger screens.
		case SCREEN_TYPE_480x800:
		case SCREEN_TYPE_480x854:
			// For 480x800 or 480x854, scaling by 1.5.
			mWalker = new GTBitmapAndPos(
					aContext,
					6,
					6,
					R.drawable.walking);
			break;
			
			
			
		default:
			// For other screen resolutions, scaling should be performed according to
			// screen size.
			double ratioW = ((double)settings.getScreenWidth()/480);
			double ratioH = ((double)settings.getScreenHeight()/800);
			mWalker = new GTBitmapAndPos(
					aContext,
					(int)(6*ratioW),
					(int)(6*ratioH),
					R.drawable.walking);
			break;
		}
	}
	
	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		// The walker is drawn over the base header.
		if (mWalker !=null) mWalker.DrawBitmap(aCanvas, mPaint);
	}
}
