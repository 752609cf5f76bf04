/*
 * Lets the user draw a route with a finger over the map. Touch events build a live stroke in
 * mNewList and mNewPath; when the finger lifts, the stroke is thinned by
 * GTDrawRouteUtil.rdpReduction and appended to the committed route in mList and mPath. A touch
 * that starts near either end of the committed route extends it instead of starting a new one.
 * After each change the length is recomputed by projecting screen points to geographic coordinates
 * through the map backend named in the settings, and reported to the observer. getRoute and
 * setRoute convert between these screen points and GTAddress lists, applying the view offset.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.google.SGTGoogleMapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This creates the draw route view
 * 
 */
public class GTDrawRouteView extends View {

	public static final int COLOR_DRAW_ROUTE = 0xff0000ff;
	public static final int COLOR_MEASURE = 0xff6b8e23;
	/**
	 * Largest per-axis pixel gap for a touch to count as on a route end, e.g. touch (110,95)
	 * against end (100,100) gives dx 10 and dy 5, so it is close.
	 */
	private static final float PATH_END_TOLERANCE = 20.0f;
	/**
	 * Moves under 4 px on both axes are ignored, so finger jitter adds no points or curve
	 * segments.
	 */
	private static final float TOUCH_TOLERANCE = 4f;
	private Paint mPaint;
	private Path mPath;
	private Paint mNewPaint;
	private Path mNewPath;
	/**
	 * Last accepted point of the current stroke; touchMove measures movement from it and uses it
	 * as the curve control point.
	 */
	private float mX, mY;
	/**
	 * Set in touchStart and reported to the observer in touchUp.
	 */
	boolean mPathContinued = false;
	
	// List where all the points of the whole path will be stored
	private List<Point> mList;
	
	// List where all the points of the last path segment will be stored
	private List<Point> mNewList;
	
	// Observer for the draw route
	private IGTDrawRouteObserver mDrawRouteObserver;
	
	// Draw route mode for differ from distance mode
	private boolean mDrawRouteMode;
	
	/**
	 * setRoute subtracts this shift and getRoute adds it back, converting between view and map
	 * screen coordinates.
	 */
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	public GTDrawRouteView(Context aContext) {
		super(aContext);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_DRAW_ROUTE);
		mPaint.setStrokeWidth(8);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
		// Committed route is dashed 10 px on, 10 px off at width 8; the live stroke below is
		// solid, width 12, with round caps.
		mPaint.setPathEffect(new DashPathEffect(new float[] {10, 10},1));
		mNewPaint = new Paint();
		mNewPaint.setAntiAlias(true);
		mNewPaint.setDither(true);
		mNewPaint.setColor(COLOR_DRAW_ROUTE);
		mNewPaint.setStyle(Paint.Style.STROKE);
		mNewPaint.setStrokeJoin(Paint.Join.ROUND);
		mNewPaint.setStrokeCap(Paint.Cap.ROUND);
		mNewPaint.setStrokeWidth(12);
		mPath = new Path();
		mList = new ArrayList<Point>();
		mNewPath = new Path();
		mNewList = new ArrayList<Point>();
		// The observer is still null here, so this computes the length without reporting it.
		calculateDistance();
	}
	
	public void setObserver(IGTDrawRouteObserver aDrawRouteObserver) {
		mDrawRouteObserver = aDrawRouteObserver;
	}
	
	public void setOffset(int aOffsetX, int aOffsetY) {
		mOffsetX = aOffsetX;
		mOffsetY = aOffsetY;
	}
	
	/**
	 * Clears only the committed route; a live stroke in mNewList is kept.
	 */
	public void reset() {
		mPath.reset();
		mList = new ArrayList<Point>();
		calculateDistance();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
		canvas.drawPath(mNewPath, mNewPaint);
	}
	
	// Touch started
	private void touchStart(float aX, float aY) {
		Logger.d("-> GTDrawRouteView.touchStart(" + aX + ", " + aY + " )");
		
		// The end point is tested before the start, so when both ends are within tolerance the
		// route is extended from its end.
		mPathContinued = false;
		// Check if the path must be continued
		if (mList != null && mList.size() > 1) {
			Point startPoint = mList.get(0);
			Point endPoint = mList.get(mList.size()-1);
			Point actual = new Point((int) aX, (int) aY);
			
			if (isClose(actual, endPoint)) {
				mPathContinued = true;
				mX = endPoint.x;
				mY = endPoint.y;
			} else if (isClose(actual, startPoint)) {
				mPathContinued = true;	
				// Reversing makes the old start the last element, so points appended in touchUp
				// extend from that end; the path is rebuilt to match.
				Collections.reverse(mList);
				mPath = createPath(mList);
				mX = startPoint.x;
				mY = startPoint.y;
			} 
		}
		// A touch away from both ends discards the previous route entirely.
		if (!mPathContinued) {
			// New route
			mPath.reset();
			mList = new ArrayList<Point>();
			mX = aX;
			mY = aY;
		}
		mNewPath.reset();
		mNewList = new ArrayList<Point>();
		// The stroke begins at the anchor: the chosen route end when continuing, otherwise the
		// touch point.
		mNewList.add(new Point((int) mX, (int) mY));
		mNewPath.moveTo(mX,mY);
		
		calculateDistance();
		Logger.d("<- GTDrawRouteView.touchStart()");
    }
    
	// Touch dragging
    private void touchMove(float aX, float aY) {
    	Logger.d("-> GTDrawRouteView.touchMove(" + aX + ", " + aY + " )");
        float dx = Math.abs(aX - mX);
        float dy = Math.abs(aY - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {  
            // Curves through the previous point to the midpoint to smooth the drawing, while the
            // list keeps the raw touch point.
            mNewPath.quadTo(mX, mY,(mX + aX)/ 2,(mY + aY)/ 2);
            mNewList.add(new Point((int) aX, (int) aY));
        	calculateDistance();
        	mX = aX;
            mY = aY;
        }
        Logger.d("<- GTDrawRouteView.touchMove()");
    }
    
    // Touch ended
    private void touchUp() {
    	Logger.d("-> GTDrawRouteView.touchUp()");
    	// The stroke ends with a straight line to the last accepted point. A list of fewer than
    	// three points passes through rdpReduction unchanged.
    	mNewPath.lineTo(mX,mY);
    	mNewList.add(new Point((int) mX, (int) mY));

    	// Reduce routes with many points
    	List<Point> reducedList = GTDrawRouteUtil.rdpReduction(mNewList);
    	mList.addAll(reducedList);

    	mPath = createPath(mList);
        mNewPath.reset();
        mNewList = new ArrayList<Point>();
        calculateDistance();
        // Called without a null check, so setObserver must run before the first touch ends.
        mDrawRouteObserver.onDrawingFinished(mPathContinued);
        Logger.d("<- GTDrawRouteView.touchUp()");
    }
    
    /**
     * Tests a square box of PATH_END_TOLERANCE on each axis, not a circular radius.
     */
    private boolean isClose(Point aTouchPoint, Point aPoint) {
    	boolean close;
		float dx = Math.abs(aTouchPoint.x - aPoint.x);
        float dy = Math.abs(aTouchPoint.y - aPoint.y);
        close = (dx <= PATH_END_TOLERANCE && dy <= PATH_END_TOLERANCE);
		return close;
	}

	/**
	 * Joins points with straight lines; null or fewer than two points yields an empty path.
	 */
	private Path createPath(List<Point> aPoints) {
		Path path = new Path();
		if (aPoints != null && aPoints.size() > 1) {
			path.moveTo(aPoints.get(0).x, aPoints.get(0).y);
			for (int i = 1, len = aPoints.size(); i < len; i++) {
				path.lineTo(aPoints.get(i).x, aPoints.get(i).y);
			}
		}
		return path;
	}
	
	private void calculateDistance() {
		// Adds the live stroke to the committed route so the reported length updates while
		// dragging.
		double distance = calculateDistance(mList) + calculateDistance(mNewList);
		if (mDrawRouteObserver != null) {
			mDrawRouteObserver.onLengthChanged(distance);
		}
	}

	private double calculateDistance(List<Point> aList) {
		double distance = 0;
		SGTSettings settings = SGTSettings.getInstance();
		// A map id starting with "Google" selects the Google projection; any other id uses the
		// IGTMap. Either way the length is the sum of SGTUtils.distance between consecutive
		// projected points.
		if (!settings.getMapId().startsWith("Google")) {
			IGTMap map = SGTMapManager.getInstance().getMap();
			if (aList != null && aList.size() > 1) {
				for (int i = 1, len = aList.size(); i < len; i++) {
					GTLatLon previous = map.screenToGeo(aList.get(i-1));
					GTLatLon current = map.screenToGeo(aList.get(i));
					distance += SGTUtils.distance(previous.getLatitudeD(), previous.getLongitudeD(), 
							current.getLatitudeD(), current.getLongitudeD());
				}
			}
		} else {
			GoogleMap gMap = SGTGoogleMapManager.getInstance().getGoogleMap();
			if (aList != null && aList.size() > 1) {
				for (int i = 1, len = aList.size(); i < len; i++) {
					LatLng previousGeoPoint = gMap.getProjection().fromScreenLocation(aList.get(i-1));
					LatLng currentGeoPoint = gMap.getProjection().fromScreenLocation(aList.get(i));
					GTLatLon previous = new GTLatLon(previousGeoPoint.latitude, previousGeoPoint.longitude);
					GTLatLon current = new GTLatLon(currentGeoPoint.latitude, currentGeoPoint.longitude);
					distance += SGTUtils.distance(previous.getLatitudeD(), previous.getLongitudeD(), 
							current.getLatitudeD(), current.getLongitudeD());
				}
			}
		}
		return distance;
	}

	public List<GTAddress> getRoute() {
		List<GTAddress> addresses = new ArrayList<GTAddress>();
		SGTSettings settings = SGTSettings.getInstance();
		if (!settings.getMapId().startsWith("Google")) {
			IGTMap map = SGTMapManager.getInstance().getMap();
			// One GTAddress per committed point, in drawing order, each shifted by the offset
			// before projection.
			for (Point point : mList) {
				Point screenPoint = new Point();
				screenPoint.x = point.x + mOffsetX;
				screenPoint.y = point.y + mOffsetY;
				GTLatLon latLon = map.screenToGeo(screenPoint);
				addresses.add(new GTAddress(latLon));	
			}
		} else {
			GoogleMap gMap = SGTGoogleMapManager.getInstance().getGoogleMap();
			for (Point point : mList) {
				Point screenPoint = new Point();
				screenPoint.x = point.x + mOffsetX;
				screenPoint.y = point.y + mOffsetY;
				LatLng geoPoint = gMap.getProjection().fromScreenLocation(screenPoint);
				GTLatLon latLon = new GTLatLon(geoPoint.latitude, geoPoint.longitude);
				addresses.add(new GTAddress(latLon));
			}
		}
		return addresses;
	}

	public void setRoute(List<GTAddress> aRoute) {
		mList = new ArrayList<Point>();
		mPath.reset();
		// Projects through the IGTMap, then shifts by minus the offset; a null route leaves the
		// view empty with length zero.
		IGTMap map = SGTMapManager.getInstance().getMap();
		if (aRoute != null) {
			for (GTAddress address : aRoute) {
				Point p = map.geoToScreen(address);
				p.x = p.x -mOffsetX;
				p.y = p.y -mOffsetY;
				mList.add(p);
			}
			mPath = createPath(mList);
		}
		calculateDistance();
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		float x = aEvent.getX();
        float y = aEvent.getY();
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }
		return true;
	}

	/**
	 * The flag is only read back by isDrawRouteMode; both paints switch colour and take effect on
	 * the next draw.
	 */
	public void setDrawRouteMode(boolean aDrawRouteMode) {
		mDrawRouteMode = aDrawRouteMode;
		if (aDrawRouteMode) {
			mPaint.setColor(COLOR_DRAW_ROUTE);
			mNewPaint.setColor(COLOR_DRAW_ROUTE);
		} else {
			mPaint.setColor(COLOR_MEASURE);
			mNewPaint.setColor(COLOR_MEASURE);
		}
	}

	public boolean isDrawRouteMode() {
		return mDrawRouteMode;
	}
}
