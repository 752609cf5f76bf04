/*
 * Renders one trip-computer tile with a header holding the tool name, a value line and a unit. The
 * tool type is read from settings by usage and computer ID, and the name is that type's string
 * resource. Value and unit strings come from the shared trip computer, either when
 * newDataHasArrived fires or lazily in onDraw while mForceUpdate is set. The snapshot constructor
 * instead fixes the strings from a GTTripComputerData and drops the trip computer reference.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GTToolView extends AGTToolViewBase implements IGTTripComputerObserver {	
			
	/* Tool name */
	private String mToolName = "";
	
	/* Tool value */
	private String mToolValue = "";
	
	/* Tool unit */
	private String mToolUnit = "";
	
	/* Mark for force to update data */
	private boolean mForceUpdate = true;
	
	/* Tool touched */
	private boolean mTouched = false;
	
	/* Tool type */
	private EGTToolType mToolType = EGTToolType.Tool_Unkown;
	
	/** The usage of the tool */
	private EGTToolUsedBy mUsedBy = EGTToolUsedBy.TOOL_USED_BY_TRIP_COMPUTER;	
	
	/* The boundary of the view */
	private Rect mBoundary = null;
	
	/* Reference to the trip computer */	
	private SGTTripComputer mTripComputer = SGTTripComputer.getInstance();
	
	/**
	 * Filled from getHitRect on the first isReallyVisible call and reused afterwards, since it is
	 * only created while null.
	 */
	private Rect mHitrect = null;
	/**
	 * Constructor
	 * @param context
	 * @param aComputerID
	 * @param aUsedBy
	 */
	public GTToolView(Context context, int aComputerID, EGTToolUsedBy aUsedBy) {
		super(context, aComputerID);
		mUsedBy = aUsedBy;
		switch (mUsedBy) {
		case TOOL_USED_BY_TRIP_COMPUTER:
			/* Read the Tool name */
			mToolType = mSettings.getTripComputerToolType(aComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_COMPASS_PAGE1:
			/* Read the Tool name */
			mToolType = mSettings.getCompass1ToolType(aComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_COMPASS_PAGE2:
			/* Read the Tool name */
			mToolType = mSettings.getCompass2ToolType(aComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_TRACK_DETAILS:
			/* Read the Tool name */
			mToolType = mSettings.getTrackDetailsToolType(aComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
		}
	}
	
	/**
	 * Value and unit are read once from aTripData; clearing mForceUpdate makes onDraw keep these
	 * snapshot strings instead of querying the trip computer.
	 */
	public GTToolView(Context context, int aComputerID, GTTripComputerData aTripData) {
		super(context, aComputerID);
		mTripComputer = null;	//This tool view will not listen to tripcomputer events
		mUsedBy = EGTToolUsedBy.TOOL_USED_BY_TRACK_DETAILS;
		mToolType = mSettings.getTrackDetailsToolType(aComputerID); 
		mToolName = mBaseContext.getString(mToolType.getStringID());
		mToolValue = aTripData.getValueAsString(mBaseContext, mToolType);
		mToolUnit= aTripData.getUnitAsString(mBaseContext, mToolType);
		mForceUpdate = false;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		if (isShown()) {
			// Alpha 0x19 gives a faint white wash under the tile rectangles.
			canvas.drawColor(0x19FFFFFF);
			
			if (mTouched) {
				// Masking with 0xCCFFFFFF drops alpha from 0xFF to 0xCC, so touched tiles are
				// drawn slightly translucent; the shared paints are set back to opaque after the
				// text is drawn.
				mCurrentPaintDesc.mBackPaint.setColor(0xFFD5D5D5 & 0xCCFFFFFF); 
				canvas.drawRect(mCurrentPaintDesc.mBondary, mCurrentPaintDesc.mBackPaint);
				mCurrentPaintDesc.mHeadBackPaint.setColor(0xFF8CAC35 & 0xCCFFFFFF);
				canvas.drawRect(mCurrentPaintDesc.mHeadRect, mCurrentPaintDesc.mHeadBackPaint);
			}
			else {
				canvas.drawRect(mCurrentPaintDesc.mBondary, mCurrentPaintDesc.mBackPaint);
				canvas.drawRect(mCurrentPaintDesc.mHeadRect, mCurrentPaintDesc.mHeadBackPaint);
			}
			/*Draw according to type*/
			if (mForceUpdate) {
				mToolValue = mTripComputer.getValueAsString(mBaseContext, mToolType);
				mToolUnit = mTripComputer.getUnitAsString(mBaseContext, mToolType);
				mForceUpdate = false;
			}
			float toollen = mCurrentPaintDesc.mHeadPaint.measureText(mToolName);
			// A name wider than the tile is squeezed horizontally with scale = width / textLength
			// - 0.12; for width 100 and text 125 that gives 0.8 - 0.12 = 0.68. The old scale is
			// restored so later measurements start unscaled.
			if (toollen > mCurrentPaintDesc.mBondary.width()) {
				float gscale = mCurrentPaintDesc.mHeadPaint.getTextScaleX();
				float gnewscale = ((float)mCurrentPaintDesc.mBondary.width())/toollen-0.12F;
				mCurrentPaintDesc.mHeadPaint.setTextScaleX(gnewscale);
				canvas.drawText(mToolName,
						mCurrentPaintDesc.mHeadRect.centerX(),
						mCurrentPaintDesc.mHeadStartY, 
						mCurrentPaintDesc.mHeadPaint);
				mCurrentPaintDesc.mHeadPaint.setTextScaleX(gscale);
			} else {
				canvas.drawText(mToolName,
						mCurrentPaintDesc.mHeadRect.centerX(),
						mCurrentPaintDesc.mHeadStartY, 
						mCurrentPaintDesc.mHeadPaint);
			}
			
			float valuelen = mCurrentPaintDesc.mValuePaint.measureText(mToolValue);
			// The test keeps a 30 px margin, but the scale uses the full width; for width 200 and
			// value 190 (over 170) the scale is 200/190 - 0.125 ≈ 0.93.
			if (valuelen > mCurrentPaintDesc.mBondary.width()-30) {
				float gscale = mCurrentPaintDesc.mValuePaint.getTextScaleX();
				float gnewscale = ((float)mCurrentPaintDesc.mBondary.width())/valuelen-0.125F;
				mCurrentPaintDesc.mValuePaint.setTextScaleX(gnewscale);
				canvas.drawText(mToolValue,
						mCurrentPaintDesc.mValueStartX, 
						mCurrentPaintDesc.mValueStartY, 
						mCurrentPaintDesc.mValuePaint);
				mCurrentPaintDesc.mValuePaint.setTextScaleX(gscale);
			} else {
				canvas.drawText(mToolValue,
						mCurrentPaintDesc.mValueStartX, 
						mCurrentPaintDesc.mValueStartY, 
						mCurrentPaintDesc.mValuePaint);
			}
			canvas.drawText(mToolUnit,
					mCurrentPaintDesc.mUnitStartX, 
					mCurrentPaintDesc.mUnitStartY, 
					mCurrentPaintDesc.mUnitPaint);
			
			if (mTouched) {
				mCurrentPaintDesc.mBackPaint.setColor(0xFFD5D5D5 & 0xFFFFFFFF);
				mCurrentPaintDesc.mHeadBackPaint.setColor(0xFF8CAC35 & 0xFFFFFFFF);
			}
			
			super.onDraw(canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				             measureHeight(heightMeasureSpec));
	}
	
	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, mCurrentPaintDesc.mPreferredWidth);
	}
	
	private int measureHeight(int measureSpec){
		return getMeasurement(measureSpec, mCurrentPaintDesc.mPreferredHeight);
	}
	
	/**
	 * AT_MOST caps the preferred size by the spec (AT_MOST 300 with preferred 400 gives 300),
	 * EXACTLY takes the spec size, and UNSPECIFIED takes the preferred size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize =  MeasureSpec.getSize(measureSpec);
		int measurement;
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			measurement = Math.min(preferred, specSize);
			break;
		case MeasureSpec.EXACTLY:
			measurement = specSize;
			break;
		default:
			measurement = preferred;
		}
		return measurement;
	}
	
	/**
	 * Call after the tool selection in settings changes; the forced update makes the next draw or
	 * event load values for the new type, and the touch highlight is cleared.
	 */
	public void reReadToolName() {
		/* Read the Tool name */
		switch (mUsedBy) {
		case TOOL_USED_BY_TRIP_COMPUTER:
			/* Read the Tool name */
			mToolType = mSettings.getTripComputerToolType(mComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_COMPASS_PAGE1:
			/* Read the Tool name */
			mToolType = mSettings.getCompass1ToolType(mComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_COMPASS_PAGE2:
			/* Read the Tool name */
			mToolType = mSettings.getCompass2ToolType(mComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
			
		case TOOL_USED_BY_TRACK_DETAILS:
			/* Read the Tool name */
			mToolType = mSettings.getTrackDetailsToolType(mComputerID); 
			mToolName = mBaseContext.getString(mToolType.getStringID());
			break;
		}
		
		mForceUpdate = true;
		mTouched = false;
	}
	
	public void storeValuesToTemp() {
		mSettings.storeTripToolDataToTemp(mUsedBy, mComputerID);
	}
	
	/**
	 * Copies the rectangle, so later changes to the caller's Rect do not move the visibility
	 * boundary.
	 */
	public void setAllBoundary(Rect aRec) {
		mBoundary = new Rect(aRec);
	}
	
	/**
	 * With no boundary set, the tile counts as visible; otherwise its hit rect must overlap the
	 * boundary.
	 */
	private boolean isReallyVisible() {
		if (mBoundary == null) return true;
		if (mHitrect == null) {
			mHitrect = new Rect();
			getHitRect(mHitrect);
		}
		return Rect.intersects(mBoundary, mHitrect);
	}
	
	/**
	 * Needs the trip computer reference, which the snapshot constructor clears.
	 */
	public void addToTripComputerObserver() {
		mTripComputer.addObserver(this);
	}
	
	public void removefromTripComputerObserver() {
		mTripComputer.removeObserver(this);
	}
	
	/**
	 * Called when new data has arrived
	 */
	@Override
	public void newDataHasArrived() {
		
		if (isReallyVisible()) {
			// Strings are rebuilt only when this type's value changed or an update was forced,
			// which avoids formatting on every event.
			if (mTripComputer.isValueUdpated(mToolType) || mForceUpdate) {
				mToolValue = mTripComputer.getValueAsString(mBaseContext, mToolType);
				mToolUnit = mTripComputer.getUnitAsString(mBaseContext, mToolType);
				mForceUpdate = false;
			}
		} else {
			// Hidden tiles skip updates and reload once an event or onDraw finds them visible.
			mForceUpdate = true;
		}
	}
	
	public void forceUpdate() {
		mForceUpdate = true;
	}
	
	/**
	 * Only stores the flag; onDraw reads it on the next pass to pick translucent or normal
	 * colours.
	 */
	public void setTouchFlag(boolean aFlag) {
		mTouched = aFlag;
	}
}
