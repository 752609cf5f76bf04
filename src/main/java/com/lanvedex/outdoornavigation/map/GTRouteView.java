package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.route.SGTRouteManager.EGTRouteMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Map layer view that draws the active route (in route details, the selected one) and its start
 * and end flags.
 */
public class GTRouteView extends AGTMapLayerView {

	// offsets of flag icons
	private static final int FLAG_OFFSET_X_320X480 = 8;
	/**
	 * The flag bitmap is shifted up and left from the route point. On 320x480, a point at (100,
	 * 200) draws the bitmap at (92, 167).
	 */
	private static final int FLAG_OFFSET_Y_320X480 = 33;
	private static final int FLAG_OFFSET_X_480X800 = 12;
	private static final int FLAG_OFFSET_Y_480X800 = 45+2;

	// default route color
	public static final int COLOR_ROUTE = Color.BLUE;

	// flag icons
	private Bitmap mStartFlagBitmap;
	private Bitmap mEndFlagBitmap;
	// offset of flag icons
	private int mFlagOffsetX;
	private int mFlagOffsetY;
	// route details indicator
	private boolean mRouteDetails = false;
	// cursor location
	private GTLocation mLocation;

	/**
	 * Constructor for route view. Create drawing tools and set drawing modes.
	 * 
	 * @param aContext The current activity context
	 * @param aResPinStart Start flag icon resource
	 * @param aResPinEnd End flag icon resource
	 */
	public GTRouteView(Context aContext, int aResPinStart, int aResPinEnd) {
		super(aContext);

		Resources res = aContext.getResources();
		mStartFlagBitmap = BitmapFactory.decodeResource(res, aResPinStart);
		mEndFlagBitmap = BitmapFactory.decodeResource(res, aResPinEnd);
		mPaint = new Paint();
		// Every screen type other than 320x480 uses the 480x800 offsets.
		switch (SGTSettings.getInstance().getScreenType()) {
		case SCREEN_TYPE_320x480 : 
			mFlagOffsetX = FLAG_OFFSET_X_320X480;
			mFlagOffsetY = FLAG_OFFSET_Y_320X480;
			break;
		default :
			mFlagOffsetX = FLAG_OFFSET_X_480X800;
			mFlagOffsetY = FLAG_OFFSET_Y_480X800;
		}

		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_ROUTE);
		mPaint.setStrokeWidth(8);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
		// Dashes are 10 px drawn, 10 px gap, with a phase of 1. The same paint is reused for the
		// flag bitmaps.
		mPaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 1));
	}

	/**
	 * Draw route and flags to it. If route details is on or any routing mode
	 * (navigation, draw route or measure) is active the route is drawn. In
	 * route details or navigation mode the flags are also visible. If route is
	 * not available only flags are visible.
	 * 
	 * @param aCanvas The current drawing area
	 */	
	@Override
	public void onDraw(Canvas aCanvas) {

		// get current route mode, beeline is drawn between cursor location and 
		// end flag location
		boolean drawingDone = false;
		EGTRouteMode mode = SGTRouteManager.getInstance().getMode();
		// Outside route details and these three modes, the route is never drawn; only the stored
		// flags are.
		if (mRouteDetails || 
			mode == EGTRouteMode.ROUTE_MODE_NAVIGATION || 
			mode == EGTRouteMode.ROUTE_MODE_DRAW_ROUTE || 
			mode == EGTRouteMode.ROUTE_MODE_MEASURE) {

			// route is not drawn if route data included only one coordinate
			List <GTAddress> addrList = null;
			GTRoute activeRoute = mRouteDetails ? SGTRouteManager.getInstance().getSelectedRoute() : SGTRouteManager.getInstance().getActiveRoute();
			if (activeRoute != null) {
				// For a beeline, the first point is replaced by the cursor location once one was
				// set through setLocation (route details never set one and draw the two points).
				if (activeRoute.isBeeline() && mLocation != null) {
					// beelines contains two locations only
					addrList = new ArrayList <GTAddress> (2);
					addrList.add(new GTAddress(mLocation));
					addrList.add((GTAddress) activeRoute.getData().get(1));
				} else
					addrList = activeRoute.getData();
			}
			// A route with fewer than two points draws nothing here and falls through to the
			// flag-only branch.
			if (addrList != null && addrList.size() > 1) {
				// calculate the view based on route
				this.calculateBound();
				// if route details is on then route color is BLUE
				if (mRouteDetails)
					mPaint.setColor(COLOR_ROUTE);
				else
				// color of route depends of edit mode
				switch (mode) {
				case ROUTE_MODE_DRAW_ROUTE : 
					mPaint.setColor(Color.BLUE);
					break;
				case ROUTE_MODE_MEASURE : 
					mPaint.setColor(0xFF6B8E23); // olive drab
					break;
				default :
					mPaint.setColor(COLOR_ROUTE);
					break;
				}
				// draw route segment by segment
				drawSegment(aCanvas, addrList, mPaint);
				// get start and stop points of the route to place the flags
				Point startPos = toPoint(addrList, 0);
				Point endPos = toPoint(addrList, addrList.size()-1);
				// draw flags based on start and and point if according route mode is on
				if (mRouteDetails || mode == EGTRouteMode.ROUTE_MODE_NAVIGATION) {
					aCanvas.drawBitmap(mStartFlagBitmap, 
									   startPos.x-mFlagOffsetX, 
								       startPos.y-mFlagOffsetY, mPaint);
					aCanvas.drawBitmap(mEndFlagBitmap, 
							           endPos.x-mFlagOffsetX, 
								       endPos.y-mFlagOffsetY, mPaint);
				}
				drawingDone = true;
			}
		}
		// this part of code is called when no route is drawn on map
		if (!drawingDone) {
			// draw start flag if available
			GTLatLon startFlagPos = SGTRouteManager.getInstance().getStartFlag();
			if (startFlagPos != null) {
				Point pos = SGTMapManager.getInstance().getMap().geoToScreen(startFlagPos);
				aCanvas.drawBitmap(mStartFlagBitmap, 
						           pos.x-mFlagOffsetX, pos.y-mFlagOffsetY, mPaint);
			}
			// draw end flag if available
			GTLatLon endFlagPos = SGTRouteManager.getInstance().getEndFlag();
			if (endFlagPos != null) {
				Point pos = SGTMapManager.getInstance().getMap().geoToScreen(endFlagPos);
				aCanvas.drawBitmap(mEndFlagBitmap, 
						           pos.x-mFlagOffsetX, pos.y-mFlagOffsetY, mPaint);
			}
		}
	}
	
	/**
	 * Set route details indicator to view. If details is on the route is drawn.
	 * 
	 * @param aRouteDetails Route details indicator
	 */
	public void setRouteDetails(boolean aRouteDetails) {
		// No invalidate here; the change shows on the next redraw.
		mRouteDetails = aRouteDetails;
	}

	/** 
	 * Set location of cursor to view. 
	 * 
	 * @param aLocation The location of current GPS device location
	 */
	public void setLocation(GTLocation aLocation) {
		mLocation = aLocation;
		invalidate();
	}
}
