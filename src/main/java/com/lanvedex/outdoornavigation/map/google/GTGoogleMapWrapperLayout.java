package com.lanvedex.outdoornavigation.map.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the Google map view and shows every touch on it (down, move, up, ...) to a drag
 * listener before the map gets it. Route drawing and leaving follow mode are driven by this.
 */
public class GTGoogleMapWrapperLayout extends FrameLayout {

	/**
	 * Hears of each touch event on the map.
	 */
	public interface OnDragListener {
		void onDrag(MotionEvent aMotionEvent);
	}

	private OnDragListener mOnDragListener;

	public GTGoogleMapWrapperLayout(Context aContext) {
		super(aContext);
	}

	public GTGoogleMapWrapperLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/**
	 * Sets the listener for the map's touches; null removes it.
	 */
	public void setOnMapDragListener(OnDragListener aListener) {
		mOnDragListener = aListener;
	}

	public OnDragListener getOnMapDragListener() {
		return mOnDragListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		// Read once: the listener may replace itself while handling the event.
		OnDragListener listener = mOnDragListener;
		if (listener != null) {
			listener.onDrag(aEvent);
		}
		return super.dispatchTouchEvent(aEvent);
	}
}
