/*
 * Invisible osmdroid overlay that turns a press held for 500 ms into a long-press callback
 * carrying the press coordinates. Each ACTION_DOWN starts a java.util.Timer. Release, cancel, a
 * move of 10 px or more from the down point, or a second pointer cancels it. The GestureDetector
 * is kept only for its long-press-enabled flag.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay to catch "onLongPress()" event.
 */
public class GTOsmMapGestureDetectorOverlay extends Overlay implements GestureDetector.OnGestureListener
{
	 private GestureDetector mGestureDetector;    
     /**
      * Set through setObserver and read on the Timer's thread when the timer fires.
      */
     private IGTOnLongTouchObserver mOnLongPressObserver;
     private static final int LONGPRESS_THRESHOLD = 500;
     /**
      * Position of the last ACTION_DOWN; moves are measured from here, not from the previous move.
      */
     private float mX;
     private float mY;
     private static final float TOUCH_TOLERANCE = 10;

     Timer mLongpressTimer = null;
    
    GTOsmMapGestureDetectorOverlay( Context aContext )
    {
        super(aContext);

        // It is never given touch events here; only its long-press flag is read.
        mGestureDetector = new GestureDetector( this );  
    }
    
    public void setObserver(IGTOnLongTouchObserver aOnLongPressObserver)
    {
        mOnLongPressObserver = aOnLongPressObserver;
    }

    /**
     * Draws nothing, because the overlay exists only to see touch events.
     */
    @Override
    protected void draw( Canvas aCanvas, MapView aMapView, boolean aShadow )
    {
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent aEvent, MapView mapView)
    {
    	final float x = aEvent.getX();
        final float y = aEvent.getY();
        
        if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mX = x;
            mY = y;
            
            if(mLongpressTimer != null) {
            	mLongpressTimer.cancel();
            }
            mLongpressTimer = new Timer();
        
	        // The task runs on the Timer's background thread, not the UI thread, so the observer
	        // is called off the UI thread with the down coordinates captured at press time.
	        mLongpressTimer.schedule(new TimerTask() {
	          public void run() {
	        	  if(mOnLongPressObserver != null && isLongpressEnabled()) {
	        		  mOnLongPressObserver.onLongPress(x, y);
	        	  }
	          }
	        }, LONGPRESS_THRESHOLD); 
       }
        
       else if (aEvent.getAction() == MotionEvent.ACTION_UP || aEvent.getAction() == MotionEvent.ACTION_CANCEL) {
        	if(mLongpressTimer != null) {
        		mLongpressTimer.cancel();
        	}
       }

       else if (aEvent.getAction() == MotionEvent.ACTION_MOVE) {
        // After a down at (100, 100), a move to (105, 109) keeps the timer, while (110, 100)
        // cancels it because dx reaches 10.
        final float dx = Math.abs(x - mX);
        final float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {            
            if(mLongpressTimer != null) {           	
            	mLongpressTimer.cancel();
            }
        }
       }
       
       // A second pointer cancels any pending long press, whatever the action.
       if(aEvent.getPointerCount() > 1) {
    	   if(mLongpressTimer != null) {
    		   mLongpressTimer.cancel();
    	   }
       }
       		
       // Returns the base Overlay's result rather than claiming the event itself.
       return super.onTouchEvent(aEvent, mapView);
    }
    
    
    public boolean isLongpressEnabled()
    {
        return mGestureDetector.isLongpressEnabled();
    }

    public void setIsLongpressEnabled( boolean aIsLongpressEnabled )
    {
        mGestureDetector.setIsLongpressEnabled( aIsLongpressEnabled );
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent aEvent) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
