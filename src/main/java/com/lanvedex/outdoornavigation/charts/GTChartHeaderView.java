/*
 * Draws the chart screen's header bar through GTHeadView with fixed colours. It lays out either
 * three button bitmaps (type, zoom in, zoom out) or five (adding up and down), at positions chosen
 * by screen type. Touch handling asks isButtonPressed which button a point falls in, and onDraw
 * paints the background before the buttons. Buttons the chosen style does not use stay null and
 * are skipped by both hit testing and drawing.
 */
package com.lanvedex.outdoornavigation.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTHeadView;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTChartHeaderView extends GTHeadView 
{	
	/**
	 * Result of a hit test. BUTTON_NOTHING_PRESSED means the point is outside every present
	 * button.
	 */
	public static enum EGTChartButtonPressed {
		BUTTON_UP_PRESSED,
		BUTTON_DOWN_PRESSED,
		BUTTON_TYPE_PRESSED,
		BUTTON_ZIN_PRESSED,
		BUTTON_ZOUT_PRESSED,
		BUTTON_NOTHING_PRESSED
	};
	
	public static enum EGTHeaderStyle {
		HEADER_3BUTTONS,
		HEADER_5BUTTONS
	};
	
	private Paint mPaint = new Paint();
	
	/**
	 * Null means this button is absent in the chosen header style.
	 */
	private GTBitmapAndPos mUp=null;
	private GTBitmapAndPos mDown=null;
	private GTBitmapAndPos mType=null;
	private GTBitmapAndPos mZoomIn=null;
	private GTBitmapAndPos mZoomOut=null;
	
	public GTChartHeaderView(Context aContext, EGTHeaderStyle aStyle) {
		super(aContext,0xff8cac35,0xffffffff,0xffffffff);
		// Layout depends on the settings singleton's screen type and size at construction. A later
		// change of screen does not move the buttons.
		SGTSettings setting = SGTSettings.getInstance();		
		// Two screen types use hand-placed pixel positions. Any other type falls to the default
		// branch, which scales the 480x800 positions.
		switch (setting.getScreenType()) {
			case SCREEN_TYPE_320x480:
				switch (aStyle) {
				case HEADER_3BUTTONS:
					mType = new GTBitmapAndPos(aContext, 85, 4, R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos(aContext, 135, 4, R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos(aContext, 180, 4, R.drawable.chart_zoomout);
					break;
				case HEADER_5BUTTONS:
					mUp = new GTBitmapAndPos(aContext, 23, 4, R.drawable.chart_up);
					mDown = new GTBitmapAndPos(aContext, 78, 4, R.drawable.chart_down); 
					mType = new GTBitmapAndPos(aContext, 133, 4, R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos(aContext, 188, 4, R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos(aContext, 243, 4, R.drawable.chart_zoomout);
					break;
			}
			break;
			case SCREEN_TYPE_480x800:			
				switch (aStyle) {
				case HEADER_3BUTTONS:
					mType = new GTBitmapAndPos(aContext, 130, 6, R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos(aContext, 200, 6, R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos(aContext, 270, 6, R.drawable.chart_zoomout);
					break;
				case HEADER_5BUTTONS:
					mUp = new GTBitmapAndPos(aContext, 48, 6, R.drawable.chart_up);
					mDown = new GTBitmapAndPos(aContext, 122, 6, R.drawable.chart_down); 
					mType = new GTBitmapAndPos(aContext, 196, 6, R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos(aContext, 270, 6, R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos(aContext, 344, 6, R.drawable.chart_zoomout);
					break;
				}								
				break;
			default:
				// For a 720x1280 screen, ratioW is 1.5 and ratioH is 1.6. Zoom-in then lands at x
				// 200*1.5 = 300 and y 6*1.6 = 9.6, truncated to 9.
				double ratioW = ((double)setting.getScreenWidth())/480.0;
				double ratioH = ((double)setting.getScreenHeight())/800.0;
				switch (aStyle) {
				case HEADER_3BUTTONS:
					mType = new GTBitmapAndPos( aContext, (int)(130*ratioW), (int)(6*ratioH), R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos( aContext, (int)(200*ratioW), (int)(6*ratioH), R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos( aContext, (int)(270*ratioW), (int)(6*ratioH), R.drawable.chart_zoomout);
					break;
				case HEADER_5BUTTONS:
					mUp = new GTBitmapAndPos( aContext, (int)(48*ratioW), (int)(6*ratioH), R.drawable.chart_up);
					mDown = new GTBitmapAndPos( aContext, (int)(122*ratioW), (int)(6*ratioH), R.drawable.chart_down); 
					mType = new GTBitmapAndPos( aContext, (int)(196*ratioW), (int)(6*ratioH), R.drawable.chart_type); 
					mZoomIn = new GTBitmapAndPos( aContext, (int)(270*ratioW), (int)(6*ratioH), R.drawable.chart_zoomin);
					mZoomOut = new GTBitmapAndPos( aContext, (int)(344*ratioW), (int)(6*ratioH), R.drawable.chart_zoomout);
					break;
				}								
				break;
		}		
	}
	

	/**
	 * Checks buttons in the order up, down, type, zoom in, zoom out and returns the first that
	 * contains the point, so overlapping areas resolve to the earlier one.
	 */
	public EGTChartButtonPressed isButtonPressed(float aX, float aY) {
		if (mUp != null) {
			if (mUp.isInside(aX, aY))
				return EGTChartButtonPressed.BUTTON_UP_PRESSED;
		}
		if (mDown != null) {
			if (mDown.isInside(aX, aY))
				return EGTChartButtonPressed.BUTTON_DOWN_PRESSED;
		}
		if (mType != null) {
			if (mType.isInside(aX, aY)) 
				return EGTChartButtonPressed.BUTTON_TYPE_PRESSED;
		}
		if (mZoomIn != null) {
			if (mZoomIn.isInside(aX, aY)) 
				return EGTChartButtonPressed.BUTTON_ZIN_PRESSED;
		}
		if (mZoomOut != null) {
			if (mZoomOut.isInside(aX, aY)) 
				return EGTChartButtonPressed.BUTTON_ZOUT_PRESSED;
		}
		return EGTChartButtonPressed.BUTTON_NOTHING_PRESSED;
	}
	
	
	
    @Override    
    protected void onDraw(Canvas canvas) {
		// The base view paints first so the button bitmaps end up on top of the header background.
		super.onDraw(canvas);
		if (mUp != null)
			mUp.DrawBitmap(canvas, mPaint);
		if (mDown != null)
			mDown.DrawBitmap(canvas, mPaint);
		if (mType != null)
			mType.DrawBitmap(canvas, mPaint);
		if (mZoomIn != null)
			mZoomIn.DrawBitmap(canvas, mPaint);
		if (mZoomOut != null)
			mZoomOut.DrawBitmap(canvas, mPaint);
	}
}
