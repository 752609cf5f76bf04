package com.lanvedex.outdoornavigation.map;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.poi.GTPoiDrawer;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.lang.ref.WeakReference;
import java.util.List;

/** 
 * Map layer view that draws POIs of one type and handles their selection by 
 * touch. In single POI mode only the selected POI is drawn. If a photo POI is 
 * touched its picture is shown in a full screen dialog. 
 */
public class GTPoiView extends View {

	private boolean mTouchable = true; // touch ready indicator
	private boolean mSinglePoiMode = false; // single POI mode indicator
	private GTPoi.EGTPoiType mPoiType; // type of the POI
	private GTPoiDrawer mPoiDrawer; // POI drawer
	private GTPoi mPoi; // currently selected POI if such exists
	private Rect mPoiRect; // POI background rectangle
	private boolean mPoiClicked; // POI selection indicator
	private int mPoiIndex = -1; // POI index to actual POI list
	private IGTPoiViewObserver mObserver = null; // POI observer
	private Bitmap mImageBitmap = null; // POI photo in bitmap
	/**
	 * Held weakly, so mContext.get() returns null once the context is collected, and pictureDialog
	 * then receives that null.
	 */
	private WeakReference <Context> mContext; // POI activity context
	private GTLocation mLocation;

	/** GTPoiView constructor. */
	public GTPoiView(Context aContext, EGTPoiType aPoiType) {
		super(aContext);
		mContext = new WeakReference <Context>(aContext);
		mPoiType = aPoiType;
		mPoiDrawer = new GTPoiDrawer(aContext);
	}

	/** 
	 * Draw POIs on canvas. In single POI mode only the selected POI is drawn. 
	 * 
	 * @param aCanvas Area on screen where POI is drawn
	 */
	@Override 
	protected void onDraw(Canvas aCanvas) {
		// draw only selected POI instead of all POIs in single POI mode
		if (mSinglePoiMode) {
			// Single POI mode reads the selection from SGTPoiManager.sTempList, not from the list
			// of mPoiType. With no selected POI, nothing is drawn.
			GTPoi poi = SGTPoiManager.getInstance().getSelectedPoi(SGTPoiManager.sTempList);
			drawPoi(aCanvas, poi, false);
		} else {
			// get all POIs to display ...
			List <GTPoi> poiList = SGTPoiManager.getInstance().getPoiList(mPoiType);
			// ... and draw each of them on the screen one-by-one
			for (GTPoi poi : poiList)
				drawPoi(aCanvas, poi, true);
		}
	}

	/** 
	 * Draw single POI on canvas to specified location. 
	 * 
	 * @param aCanvas Area on screen where POI is drawn
	 * @param aPoi POI to be drawn
	 * @param aNeedTiltCheck not used
	 */
	private void drawPoi(Canvas aCanvas, GTPoi aPoi, boolean aNeedTiltCheck) {
		// A null POI is skipped, so an empty selection in single POI mode leaves the layer blank.
		if (aPoi != null) {
			// get POI location on map view, convert it and call
			// GTPoiDrawer class to draw it on a canvas
			GTLocation loc = aPoi.getLocation();
			Point screenPos = SGTMapManager.getInstance().getMap().geoToScreen(loc);
			// aNeedTiltCheck has no effect here. mLocation stays null until setLocation is called.
			mPoiDrawer.drawPoi(aCanvas, aPoi, screenPos, mLocation);
		}
	}

	/** 
	 * Called when touch screen event is occurred, i.e. finger touches screen or 
	 * moves on screen. If a POI is touched and released it is selected. 
	 * 
	 * @param aEvent The motion event of the touch screen event
	 * @return true if this event was handled. 
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent aEvent) {
		Logger.d("-> GTPoiView.onTouchEvent()");
		boolean returnValue = false;
		// Returning false on ACTION_DOWN means Android sends no MOVE or UP of that gesture to this
		// view. A touch that hits no POI, or any touch while disabled, is left to the views below.
		if (mTouchable) {
			// get coordinates of the touch
			float x = aEvent.getX();
			float y = aEvent.getY();
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN : 
				returnValue = touchStart(x, y); // start new touch
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE : 
				returnValue = touchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP : 
				returnValue = touchUp(); // stop touch
				invalidate();
				break;
			default :
				break;
			}
		}
		Logger.d("<- GTPoiView.onTouchEvent()");
		return returnValue;
	}

	/** 
	 * Handles touch start event defined by location coordinates. If touch event
	 * is inside POIs background area POI is selected. 
	 * 
	 * @param aX X coordinate of touch event
	 * @param aY Y coordinate of touch event
	 * @return true when touch start is handled
	 */
	private boolean touchStart(float aX, float aY) {
		boolean returnValue = false;
		// POI is not selected
		mPoiClicked = false;
		// at first get all POIs to check if user touches any of them
		List<GTPoi> poiList = SGTPoiManager.getInstance().getPoiList(mPoiType);
		if (poiList != null) {
			// search from last ...
			for (int i = poiList.size() - 1; i >= 0; i--) {
				GTPoi poi = poiList.get(i);
				// prevent selection of address search POI
				if (poi.getType() != EGTPoiType.ADDRESS_SEARCH_POI) {
					GTLocation loc = poi.getLocation();
					Point screenPos = SGTMapManager.getInstance().getMap().geoToScreen(loc);
					GTMain app = GTMain.getInstance();
					DisplayMetrics metrics = app.getApplicationContext().getResources().getDisplayMetrics();
					Rect r = mPoiDrawer.backgroundRect(poi, screenPos, metrics.density);
					// Touch coordinates are truncated to int before the hit test, e.g. 12.9
					// becomes 12.
					if (r.contains((int)aX, (int)aY)) {
						mPoiRect = r;
						mPoi = poi;
						// This index into the mPoiType list is what touchUp stores as the selected
						// POI index.
						mPoiIndex = i;
						mPoiClicked = true;
						return true;
					}
				}
			}
		}
		return returnValue;
	}

	/** 
	 * Handles touch move event defined by location coordinates. If touch event
	 * is inside POIs background area returns true. Otherwise POI is deselected. 
	 * 
	 * @param aX X coordinate of touch event
	 * @param aY Y coordinate of touch event
	 * @return true when touch move is handled
	 */
	private boolean touchMove(float aX, float aY) {
		boolean returnValue = false;
		// POI is previously selected ...
		if (mPoiRect != null) {
			// Once the finger leaves the rectangle, the selection is dropped for the rest of the
			// gesture. Moving back inside does not restore it, because mPoiRect is then null.
			if (mPoiRect.contains((int)aX, (int)aY)) 
				// move is inside POI's rectangle
				returnValue = true;
			else {
				// user moves finger outside of POI's rectangle
				mPoiClicked = false;
				mPoiRect = null;
				mPoi = null;
				mPoiIndex = -1;
			}
		}
		return returnValue;
	}

	/** 
	 * Handles touch stop event, i.e. finger goes up. If POI is selected the 
	 * observer is notified or the picture of a photo POI is displayed. 
	 * 
	 * @return true when touch up is handled
	 */
	private boolean touchUp() {
		Logger.d("-> GTPoiView.touchUp()");
		boolean returnValue = false;
		// POI is selected
		if (mPoiClicked) {
			// handle selection depending on POI type
			switch (mPoiType) {
			case MY_POI: 
			case IMPORTED_POI : 
			case GEONAME_POI :
				// With no observer, the selection is neither stored nor reported, and touchUp
				// returns false.
				if (mObserver != null) {
					// Type and index are stored before the observer call, so they are already set
					// while it runs.
					SGTPoiManager.getInstance().setSelectedPoiType(this.mPoiType);
					SGTPoiManager.getInstance().setSelectedPoiIndex(this.mPoiIndex);
					this.mObserver.onMyPoiSelected(this.mPoi);
					returnValue = true;
				}
				break;
			case PHOTO_POI : 
				pictureDialog(mContext.get(), mPoi);
				mPoi = null; // prevent incorrect selection
				returnValue = true;
				break;
			case ADDRESS_SEARCH_POI : 
				if (mObserver != null) {
					this.mObserver.onAddressSearchPoiSelected(this.mPoi);
					returnValue = true;
				}
				break;
			}
		} 
		// this event is always finished
		mPoiClicked = false;
		Logger.d("<- GTPoiView.touchUp() return "+returnValue);
		return returnValue;
	}

	/** 
	 * Set the location passed to the POI drawer and redraw the view. 
	 * 
	 * @param aLocation The new location
	 */
	public void setLocation(GTLocation aLocation) {
		mLocation = aLocation;
		invalidate();
	}

	/** 
	 * Get the location set to the view.  
	 * 
	 * @return The current location
	 */
	public GTLocation getLocation() {
		return mLocation;
	}

	/** 
	 * Displays a dialog where the picture of the POI is shown on full screen. 
	 * 
	 * @param aContext The activity context where dialog is created
	 * @param aPoi POI whose picture is displayed
	 */
	private void pictureDialog(Context aContext, GTPoi aPoi) {
		Logger.d("-> GTMapActivity.pictureDialog()"); 

		Dialog d = new Dialog(aContext, R.style.Dialog_Fullscreen);
	    d.setContentView(R.layout.picturedialog);
	    // release resolved resources when dialog is dismissed 
	    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss(DialogInterface dialog) {
	    		if (mImageBitmap != null) {
	    			mImageBitmap.recycle();
	    			mImageBitmap = null;
	    		}
	    	}
	     });
	    d.show();

	    // display picture in dialog
		ImageView iv = (ImageView) d.findViewById(R.id.img);
		// Without an image filename, the dialog stays open with an empty image view.
		if (aPoi.getImageFilename() != null) {
			try {
				mImageBitmap = GTImageUtils.decodeFile(mContext.get(),
						       aPoi.getImageFullFilename());
				iv.setImageBitmap(mImageBitmap);
			} catch (Throwable t) {
				d.dismiss();
			}
		}

	    Logger.d("<- GTMapActivity.pictureDialog()"); 
	}
	
	/** 
	 * Enable or disable touch screen functions. If set to false touch events
	 * are not handled. 
	 * 
	 * @param aTouchable The manipulate touch function
	 */
	public void setTouchable(boolean aTouchable) {
		mTouchable = aTouchable;
	}

	/** 
	 * Enable or disable single POI mode. If set to true only one POI (actual 
	 * selected POI) is drawn to the map. If disabled all POIs are drawn. 
	 * 
	 * @param aSinglePoiMode The single POI mode
	 */
	public void setSinglePoiMode(boolean aSinglePoiMode) {
		mSinglePoiMode = aSinglePoiMode;
	}

	/** 
	 * Set observer of POI selection. 
	 * 
	 * @param aObserver The new POI observer
	 */
	public void setObserver(IGTPoiViewObserver aObserver) {
		mObserver = aObserver;
	}

	/** 
	 * Returns current observer of POI selection. 
	 * 
	 * @return The current observer
	 */
	public IGTPoiViewObserver getObserver() {
		return mObserver;
	}

}
