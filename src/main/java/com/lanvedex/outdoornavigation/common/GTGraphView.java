package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.GTTrackDataForGraph;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Chart view showing track values (altitude, speed, acceleration) over time.
*/
public class GTGraphView extends View {
	/**
	 * Sentinel returned by getFoundPos when nothing is selected, and stored in mFoundY to suppress
	 * drawing the mark.
	 */
	public static final int mThisIsNotXVal = -10000;
    
	/**
	 * These paints are static and shared by every instance. The first constructor configures them,
	 * so text sizes follow that instance's display density.
	 */
	private final static Paint mBackPaint = new Paint(); //background paint
	private final static Paint mAxisPaint = new Paint();	//line paint	
	private final static Paint mMLinesPaint = new Paint(); //middle lines paint 
	private final static Paint mHeadPaint = new Paint(); //paint for layout name
	private final static Paint mArrowPaint = new Paint(); //paint for arrows 	
	private final static Paint mYTextPaint = new Paint(); //points values
	private final static Paint mTTextPaint = new Paint(); //for time
	private final static Paint mFoundPaint = new Paint();
	private static boolean mInitialized = false;
	private static float mGapOrig = 1.0f;
	/**
	 * mTimes must hold one label per visible tick at the highest zoom: mMaxZoomValue *
	 * mTimerVisibleNr = 15 * 3 = 45. Raising the maximum zoom without raising this overflows the
	 * array.
	 */
	private final static int mTimesNumber = 45; //for times display	
	private static final int mMaxZoomValue = 15;
	private static final int mMinZoomValue = 1;
	private static final int mTimerVisibleNr = 3; //how many times is visible at bottom 
	
	private int mPreferredWidth = 300;
	private int mPreferredHeight = 160;	
	private int mActualWidth = mPreferredWidth;
	private int mActualHeight = mPreferredHeight;
	private Paint mLinePaint = new Paint(); //separate paint for graph
	private Paint mFillPaint = new Paint(); //filled paint for graph	
	private Paint mLineSelPaint = new Paint(); //separate paint for selected graph
	private Paint mFillSelPaint = new Paint(); //filled paint for graph
	private Rect mBoundary = null; //boundary rectangle
	private Rect mAxisBound = null; //Axis boundary
	private Rect mLocVisible = new Rect(0,0,0,0); //location visible
	private EGTGraphType mLayoutType = EGTGraphType.Graph_Type_Speed; //layout type (altitude, speed, accel)
	private String mLayoutName = ""; //name and unit
	private int mZoom = mMinZoomValue; //how many times is bigger
	private double mScaleX = 0.0; //scale for x
	private double mScaleY = 0.0; //scale for y
	private Paint mNoDataPaint = new Paint(); //paint for no data info
	private Path mArrowX = new Path(); //arrow for x
	private Path mArrowY = new Path(); //arrow for y
	private final int mArrowSize = 8; //arrow size 	
	private boolean mMinLessThanZero = false; //true if min is less than zero
	private String mYQuater = ""; //Y quater value
	private String mYHalf = ""; //Y half value
	private String mYThirdQuater = ""; //Y three quater value
	
	private List<GTTrackDataForGraph> mGraphs = new ArrayList<GTTrackDataForGraph>();
	private List<IGTPointSelOnChart> mSelObserver = new ArrayList<IGTPointSelOnChart>();	


	private String[] mTimes = new String[mTimesNumber];
	private String mNoDataText; //no data info text
	private String mTrackIOError; //track IO error
	private float mTouchX = 0.0f;
    //found variables
	private boolean mFound = false;
	private double mFoundVal = 0.0;	
	private int mFoundX = 0;
	private int mFoundY = 0;
	
	private WeakReference<Context> mContext = null;
	
	private boolean mNoData = false;

	private double mMinValue = 0.0; //minimum value, needed for found selection
	private double mShiftForFound = 0.0; //shift in Y for found
	
	private String mFoundAsString = "";
	private boolean mChartsIsUsed = true; //if will be used in chart mode
	private GTLocation mFoundLocation = null;
	private boolean mforceLocVisible = false;
	private float mGap = mGapOrig;
	/** Constructor
	* @param aContext - context
	* @param aNoDataString - string "no data"
	* @param aChartsIsUsed - determines if will be in charts view mode or show the current track
	* @param aForceUseWH - determines if instead of using settings use additional width and height as parameters 
	* @param aWidth - width to be used (if not calculated from the settings)
	* @param aHeight - height to be used (if not calculated from the settings)
	*/
	public GTGraphView(Context aContext, String aNoDataString, boolean aChartsIsUsed, boolean aForceUseWH, int aWidth, int aHeight) {		
		super(aContext);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = 0; int height = 0;
		// Runs once per process; later instances reuse the shared paints as already configured.
		if (mInitialized == false) {
			mBackPaint.setColor(0xFFD5D5D5);	
			mAxisPaint.setColor(Color.BLACK);
			mAxisPaint.setAntiAlias(true);			
			mAxisPaint.setStrokeWidth(4.0f);	
			mMLinesPaint.setColor(0xA0000000);
			mMLinesPaint.setAntiAlias(true);
			mMLinesPaint.setStrokeWidth(1.0f);
			mHeadPaint.setTextAlign(Align.CENTER);	
			mHeadPaint.setTextSize(14f * metrics.density);
			mHeadPaint.setColor(Color.BLACK);
			mHeadPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mHeadPaint.setAntiAlias(true);			
			mArrowPaint.setColor(Color.BLACK);
			mArrowPaint.setStyle(Style.FILL);
			mArrowPaint.setAntiAlias(true);
			mYTextPaint.setTextAlign(Align.LEFT);	
			mYTextPaint.setTextSize(14f * metrics.density);
			mYTextPaint.setColor(Color.BLACK);
			mYTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mYTextPaint.setAntiAlias(true);
			mYTextPaint.setTextSkewX(-0.25f);
			mTTextPaint.setTextAlign(Align.LEFT);	
			mTTextPaint.setTextSize(12f * metrics.density);
			mTTextPaint.setColor(Color.BLACK);
			mTTextPaint.setTypeface(Typeface.DEFAULT);
			mTTextPaint.setAntiAlias(true);					
			mFoundPaint.setColor(Color.BLACK);
			mFoundPaint.setAntiAlias(true);
			mFoundPaint.setStrokeWidth(2.0f);			
			mInitialized = true;
		}
		if (aForceUseWH == false) {
			final SGTSettings settings = SGTSettings.getInstance();
			
			switch (settings.getScreenType()) {
			case SCREEN_TYPE_320x480:			
				width = 296;
				height = 165;				
				break;
			case SCREEN_TYPE_480x800: //typical
				width = 444;
				height = 254;
				break;
			default:
				{
					// Other screens scale the 480x800 size by the screen ratio. Example: 720x1280
					// gives 666x406.
					double wd = (double)(settings.getScreenWidth()) /480;
					double hei = (double)(settings.getScreenHeight()) /800;
					width = (int)(444.0 * wd);
					height = (int)(254.0 * hei);
				}
				break;
			}
			mPreferredWidth = width;
			mPreferredHeight = height;
		}
		else {
			mPreferredWidth = aWidth; //width is as body
			mPreferredHeight = aHeight; 
		}
		mActualWidth = mPreferredWidth; 
		mActualHeight = mPreferredHeight;
		mBoundary = new Rect(0,0, mPreferredWidth, mPreferredHeight);
		// 5 px inset on three sides; the extra 15 px at the bottom leaves room for the time
		// labels.
		mAxisBound = new Rect(mBoundary.left + 5, mBoundary.top + 5, mBoundary.right - 5, mBoundary.bottom - 15);
		mLayoutName = mLayoutType.getNameAndUnit(aContext);	
		mContext = new WeakReference<Context>(aContext);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(2.0f);
		mLinePaint.setStyle(Style.STROKE);
		
		mFillPaint.setAntiAlias(true);
		mFillPaint.setAlpha(0xC0);
		mFillPaint.setStyle(Style.FILL);
		
		mLineSelPaint.setAntiAlias(true);
		mLineSelPaint.setStrokeWidth(3.0f);
		mLineSelPaint.setStyle(Style.STROKE);
		
		mFillSelPaint.setAntiAlias(true);
		mFillSelPaint.setAlpha(0xC0);
		mFillSelPaint.setStyle(Style.FILL);
		
		
		mNoDataPaint.setAntiAlias(true);
		mNoDataPaint.setTextAlign(Align.CENTER);	
		mNoDataPaint.setColor(Color.BLACK);	
		mNoDataPaint.setTextSize(18f * metrics.density);
		
		mNoDataText = aNoDataString;
		mTrackIOError = aContext.getString(R.string.ChartsRecError);
		// Index 0 always shows zero time; the label loops in updateGraphValues start at 1.
		mTimes[0] = "00:00:00";
		mChartsIsUsed = aChartsIsUsed;		
		
		// Live-track mode builds its single graph from the track currently being recorded.
		if (!mChartsIsUsed) {
			GTTrack track = SGTTrackManager.getInstance().getCurrentTrack();
			if (track != null) {		
				mGraphs.add(new GTTrackDataForGraph(track, true));		
				if (mGraphs.get(0).isNeedUpdateStats()) 
					mGraphs.get(0).updateAndActualizeStat();		
			}	
			updateGraphValues();
		}	
	}
	
	/**
	 * Only X is kept; onClickForSel selects at the last touched X.
	 */
	public void setTouch(float aX, float aY) {
		mTouchX = aX;
	}
	
	public void onClickForSel() {		
		updateFound((int)mTouchX);
	}
	
	private void updateFound(int aX) {
		if (mGraphs.size() < 1) return;
		// Converts a pixel X back to track time. 10 is the graph's left offset passed to
		// updateDataAsPath. Example: mScaleX 0.5 and aX 110 give time 200.
		long timepos = (long)(((double)(aX - 10)) / mScaleX);
		
		// Only the last graph is searched, because it is the selected one drawn on top. NaN leaves
		// the selection unchanged. With several graphs and an existing mark, a miss (either
		// infinity) keeps the X but sets Y to the sentinel, so drawFound hides the mark while
		// getFoundPos still reports X.
		double len = mGraphs.get(mGraphs.size() - 1).lookingforValue(timepos, mLayoutType);		
		if (!Double.isNaN(len)) {			
			if (len == Double.NEGATIVE_INFINITY) {
				//is not found
				if (mGraphs.size() != 1 && mFound == true) {
					mFound = true;
					mFoundVal = len;
					mFoundX = aX;
					mFoundY = mThisIsNotXVal;
					mFoundAsString = "";
				}			
			}
			else if (len == Double.POSITIVE_INFINITY) {
				//is out
				if (mGraphs.size() != 1 && mFound == true) {
					mFound = true;
					mFoundVal = len;
					mFoundX = aX;
					mFoundY = mThisIsNotXVal;
					mFoundAsString = "";
				}
			}
			else {
				//found
				mFound = true;
				mFoundVal = len;
				mFoundX = aX;
				// Maps the value to screen Y using the same baseline and scale the paths were
				// built with; larger values move up. Example: shift 240, min 100, value 150,
				// scaleY 2 gives Y 140.
				mFoundY = (int)(mShiftForFound - (mFoundVal - mMinValue) * mScaleY);
				mFoundAsString = String.format("%.02f", mFoundVal) ;
				//send information to observers, only if there are any observers
				if (mSelObserver.size() > 0) {
					mFoundLocation = mGraphs.get(mGraphs.size() - 1).getLastFoundLocation();
					if (mFoundLocation != null) {
						for (IGTPointSelOnChart ob : mSelObserver) {
							ob.pointOnChartIsSelected(mFoundLocation);
						}				
					}
				}
			}			
		}	
	}
	
	
	/** forced draw into canvas of the chart
	* @param aCanvas - canvas for printing
	*/
	public void forceDraw(Canvas aCanvas) {
		
		// Pretends the whole preferred area is visible so arrows and labels land in full-chart
		// positions. The flag is reset afterwards so normal drawing goes back to the on-screen
		// region.
		mforceLocVisible = true;
		mLocVisible.top = 0;
		mLocVisible.left = 0;
		mLocVisible.right = mPreferredWidth;
		mLocVisible.bottom = mPreferredHeight;
		draw(aCanvas);
		mforceLocVisible = false;
	}
	
	@Override
	protected void onDraw(Canvas aCanvas) {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();		
		// Inside a scroll container only part of the zoomed view shows. Arrows and labels follow
		// that visible part, while graph paths span the full width.
		if (mforceLocVisible == false) 
            getLocalVisibleRect(mLocVisible);					
		updateArrows(mLocVisible, mArrowSize);
		aCanvas.drawRect(mBoundary, mBackPaint);
		// Three cases: no graph at all; live-track mode with an empty track (the recording error
		// text takes precedence); and a normal chart.
		if (mGraphs.size() < 1) {
			//draw no data label
			aCanvas.drawText(mNoDataText, mLocVisible.centerX(), mLocVisible.centerY(), mNoDataPaint);
			aCanvas.drawText(mLayoutName, mLocVisible.centerX(), mLocVisible.top + 20 *metrics.density, mHeadPaint);	
			//draw speed arrow
			aCanvas.drawPath(mArrowX, mArrowPaint);
	        //draw time arrow
			aCanvas.drawLine(mLocVisible.left + 10, mAxisBound.top, mLocVisible.left + 10, mAxisBound.bottom + mArrowSize, mAxisPaint);
	        //draw distance arrow
			aCanvas.drawPath(mArrowY, mArrowPaint);
			//draw to the end of Y axis
			aCanvas.drawLine(mAxisBound.left, mAxisBound.bottom, mAxisBound.right, mAxisBound.bottom, mAxisPaint);
		}
		else if (mChartsIsUsed == false && mGraphs.size() == 1 && mGraphs.get(0).isEmpty() == true) {
			if (SGTTrackManager.getInstance().isTrackRecordingError()) {
				aCanvas.drawText(mTrackIOError, mLocVisible.centerX(), mLocVisible.centerY(), mNoDataPaint);
			}
			else {
			aCanvas.drawText(mNoDataText, mLocVisible.centerX(), mLocVisible.centerY(), mNoDataPaint);
			}
			
			aCanvas.drawText(mLayoutName, mLocVisible.centerX(), mLocVisible.top + 20 *metrics.density, mHeadPaint);	
			//draw speed arrow
			aCanvas.drawPath(mArrowX, mArrowPaint);
	        //draw time arrow
			aCanvas.drawLine(mLocVisible.left + 10, mAxisBound.top, mLocVisible.left + 10, mAxisBound.bottom + mArrowSize, mAxisPaint);
	        //draw distance arrow
			aCanvas.drawPath(mArrowY, mArrowPaint);
			//draw to the end of Y axis
			aCanvas.drawLine(mAxisBound.left, mAxisBound.bottom, mAxisBound.right, mAxisBound.bottom, mAxisPaint);
		}
		else {
			//draw middle lines
			aCanvas.drawLine(mAxisBound.left + 10, (int)mAxisBound.bottom/4, mAxisBound.right, (int)mAxisBound.bottom/4, mMLinesPaint);
			aCanvas.drawLine(mAxisBound.left + 10, (int)mAxisBound.bottom/2, mAxisBound.right, (int)mAxisBound.bottom/2, mMLinesPaint);
			aCanvas.drawLine(mAxisBound.left + 10, (int)(mAxisBound.bottom * 3)/4, mAxisBound.right, (int)(mAxisBound.bottom * 3)/4, mMLinesPaint);
			
			if (mGraphs.get(0).isEmpty() == false) {
				
				// The last graph is drawn last and highlighted, so the selected one sits on top.
				int last = mGraphs.size() - 1;
				int i = 0;
				for(GTTrackDataForGraph element : mGraphs) {
					if (last == i) {
						drawGraph(element, aCanvas, true);
					}
					else {
						drawGraph(element, aCanvas, false);
					}
					i++;
				}
				//draw text on 1/4, half, 3/4 part
			
				if ("".equals(mYQuater) == false)
					aCanvas.drawText(mYQuater, mLocVisible.left + 16, ((int)mAxisBound.bottom/4) - 2, mYTextPaint);
				if ("".equals(mYHalf) == false)
					aCanvas.drawText(mYHalf, mLocVisible.left + 16, ((int)mAxisBound.bottom/2) - 2, mYTextPaint);
				if ("".equals(mYThirdQuater) == false)
					aCanvas.drawText(mYThirdQuater, mLocVisible.left + 16, ((int)(mAxisBound.bottom * 3)/4) - 2, mYTextPaint);
					
				//time values show only
				drawTimes(aCanvas);		
			
				drawFound(aCanvas);
			}
			aCanvas.drawText(mLayoutName, mLocVisible.centerX(), mLocVisible.top + 20 *metrics.density, mHeadPaint);		
			
			//draw speed arrow
			aCanvas.drawPath(mArrowX, mArrowPaint);
	        //draw time arrow
			aCanvas.drawLine(mLocVisible.left + 10, mAxisBound.top, mLocVisible.left + 10, mAxisBound.bottom + mArrowSize, mAxisPaint);
	        //draw distance arrow
			aCanvas.drawPath(mArrowY, mArrowPaint);
			//draw to the end of Y axis
			aCanvas.drawLine(mAxisBound.left, mAxisBound.bottom, mAxisBound.right, mAxisBound.bottom, mAxisPaint);

			super.onDraw(aCanvas);
		}
	}
	
	
	private void drawFound(Canvas aCanvas) {
		if (mFound == true && mFoundY != mThisIsNotXVal) {
			aCanvas.drawLine(mFoundX, mFoundY, mFoundX, mAxisBound.bottom, mFoundPaint);
			aCanvas.drawLine(mFoundX, mFoundY, mFoundX + 20, mFoundY, mFoundPaint);
			aCanvas.drawText(mFoundAsString, mFoundX + 2, mFoundY - 2, mYTextPaint);
			
		}
		
	}
	
	private void drawTimes(Canvas aCanvas) {
		mTTextPaint.setTextAlign(Align.LEFT);
		float x = mAxisBound.left + 6;
		float y = mBoundary.bottom - 2;
		// The right side is all int arithmetic, so the spacing is truncated before it becomes a
		// float. Example: axis 5..439 at zoom 1 gives (434 - 14) / 2 = 210.
		final float howMuch = (mAxisBound.right - mAxisBound.left - 6 - mArrowSize)/((mZoom * mTimerVisibleNr) - 1);
		for (int i = 0; i < (mZoom * mTimerVisibleNr) - 1; ++i) {
			aCanvas.drawText(mTimes[i], x, y, mTTextPaint);
			x += howMuch;
		}
		mTTextPaint.setTextAlign(Align.RIGHT);
		// The last label is right-aligned at the arrow so it stays inside the axis; alignment is
		// reset to LEFT on the next call.
		aCanvas.drawText(mTimes[mZoom * mTimerVisibleNr - 1], mAxisBound.right - mArrowSize, y, mTTextPaint);		
	}
	
	
	
	private void updateArrows(Rect aRec, int aSize) {	
		mArrowX.reset();
		mArrowX.moveTo(aRec.left + 10 - aSize, mAxisBound.top + aSize);
		mArrowX.lineTo(aRec.left + 10 + aSize, mAxisBound.top + aSize);
		mArrowX.lineTo(aRec.left + 10, mAxisBound.top - 2);
		mArrowX.close();
		
		mArrowY.reset();
		mArrowY.moveTo(mAxisBound.right - aSize, mAxisBound.bottom - aSize);
		mArrowY.lineTo(mAxisBound.right - aSize, mAxisBound.bottom + aSize);
		mArrowY.lineTo(mAxisBound.right + 2, mAxisBound.bottom);
		mArrowY.close();
	}
	
	private void drawGraph(GTTrackDataForGraph aData, Canvas aCanvas, boolean aSelected) {
		List<Path> pathes = aData.getDataFullAsPath();
		for (Path path : pathes) {
			if (aSelected) {
				// Fill is skipped when values go below zero, so those graphs show only the
				// outline.
				if (mMinLessThanZero == false) {
					mFillSelPaint.setColor(aData.getColor());
					// setColor also replaces alpha, so alpha must be set after it. The selected
					// graph gets 0x5C, the others a faint 0x10.
					mFillSelPaint.setAlpha(0x5C);			
					aCanvas.drawPath(path, mFillSelPaint);
				}
				mLineSelPaint.setColor(aData.getColor());			
				aCanvas.drawPath(path, mLineSelPaint);
			} else {
				if (mMinLessThanZero == false) {
					mFillPaint.setColor(aData.getColor());
					mFillPaint.setAlpha(0x10);					
					aCanvas.drawPath(path, mFillPaint);
				}
				mLinePaint.setColor(aData.getColor());				
				aCanvas.drawPath(path, mLinePaint);
			}
		}
	}
	
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    } 
	
	private int measureWidth(int measureSpec) {
        int preferred = mActualWidth;
        return getMeasurement(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        int preferred = mActualHeight;
        return getMeasurement(measureSpec, preferred);
    }

    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch(MeasureSpec.getMode(measureSpec)) {
           case MeasureSpec.EXACTLY:
              // This means the width of this view has been given.
              measurement = specSize;
              break;
           case MeasureSpec.AT_MOST:
              // Take the minimum of the preferred size and what we were told to be.
              measurement = Math.min(preferred, specSize);
              break;
           default:
              measurement = preferred;
              break;
        }

        return measurement;
    }
	
	/**
	 * Only the right edges follow the zoomed width; the height never changes. The view itself is
	 * measured again, as a layout request on its parent alone keeps its old measured width.
	 */
	private void updateBoundaries() {
		mBoundary.right = mActualWidth;
		mAxisBound.right = mBoundary.right - 5;
		requestLayout();
		//don't need to allocate new 
		updateGraphValues();			
	}
	
	/** Adds new track to the graph
	* @param aTrack - track to be linked to graph
	* @param aUseData - use data for graph
	*/
	public void addTrack(GTTrack aTrack, boolean aUseData) {
		// Ignored in live-track mode, where the single graph comes from the current recording.
		if (mChartsIsUsed) {
			mGraphs.add(new GTTrackDataForGraph(aTrack, aUseData));	
			updateGraphValues();
		}
	}
	
	/** Re-freshes current graph, only when used in non-chart mode*/
	public void refreshGraph() {
		if (mGraphs.size() >= 1) {
			// The emptiness test belongs to the copied data, so new points are copied in first;
			// updateGraphValues skips a track that is still empty.
			if (mChartsIsUsed == false) { //non chart mode
				if (mGraphs.get(0).isNeedUpdateStats()) {
					mGraphs.get(0).updateAndActualizeStat();
					updateGraphValues();
				}	
			}
		}
	}
	
	/** Updates graph values, called if graph type is changed, zoom is changed and add new track*/
	public void updateGraphValues() {
		if (mGraphs.size() >= 1) {
			if (mChartsIsUsed == false) {
				if (mGraphs.get(0).isEmpty() == true) {
					return;
				}
				if (mGraphs.get(0).isNeedUpdateStats())
					mGraphs.get(0).updateAndActualizeStat();	
			}
			
			double minval = Double.MAX_VALUE;
			double maxval = -Double.MAX_VALUE;
			long len = Long.MIN_VALUE;
			for(GTTrackDataForGraph element : mGraphs) {
				double tmp = element.getMinValue(mLayoutType);
				if (tmp < minval) {
					minval = tmp;
				}
				tmp = element.getMaxValue(mLayoutType);
				if (tmp > maxval) {
					maxval = tmp;
				}
				if (len < element.getLength())	{
					len = element.getLength();
				}
			}
			mMinLessThanZero = (minval < 0.0);
			
			// Pixels per second of the longest track. Example: width 444 and length 3600 give (444
			// - 23) / 3600, about 0.117.
			mScaleX = (double)(mActualWidth - 8 - 15) / (double)len;
			mScaleY = (mBoundary.height() - 20) / (maxval - minval);
			
			mMinValue = minval;
			
			// The check below matches when no graph reports a value, or when the
			// minimum is 0 and no maximum exceeded Double.MIN_VALUE, or the few times it that feet
			// make of it. Either case draws a flat line at mid height and shows only "N/A".
			if ((minval == 0.0 && maxval < Double.MIN_NORMAL) || minval == Double.MAX_VALUE) { 
				mYQuater = "";
				mYHalf = "N/A";  //not available to distinguish
				mYThirdQuater = "";
				mNoData = true;
				mScaleY = mAxisBound.bottom * 0.5;
				mGap = mGapOrig * mZoom;
				for(GTTrackDataForGraph element : mGraphs)
					element.createLine(mAxisBound.left + 10, (float)(mAxisBound.bottom * 0.5), mAxisBound.right, (float)(mAxisBound.bottom * 0.5));
						
				//create times
				long step = len / ((mZoom * mTimerVisibleNr) - 1);
				long val = step;
				for (int i = 1; i < (mZoom * mTimerVisibleNr) - 1; ++i) {
					mTimes[i] = SGTUtils.convertSecondToHHMMSS(val);
					val += step;
				}
				mTimes[mZoom * mTimerVisibleNr - 1] = SGTUtils.convertSecondToHHMMSS(len);
				return;
			}	
			mNoData = false;
			//do normal
			if (mMinLessThanZero) {
				// With negative values the whole range is fitted into half the axis height,
				// centred around the mid line.
				mScaleY = (mAxisBound.bottom * 0.5) / (maxval - minval);
				
			}
			for(GTTrackDataForGraph element : mGraphs) {
				if (mMinLessThanZero) {
					mGap = mGapOrig * mZoom;
					element.updateDataAsPath(mLayoutType, mScaleX, mScaleY, 10, (float)(mAxisBound.bottom * 0.25), (float)(mAxisBound.bottom * 0.5), minval, mGap);
					// Must equal the offset plus height passed to updateDataAsPath just above
					// (0.25 + 0.5 of the axis bottom), or found marks will not sit on the curve.
					mShiftForFound = (mAxisBound.bottom * 0.25 + (mAxisBound.bottom * 0.5));
				}
				else {			
					mGap = mGapOrig * mZoom;
					element.updateDataAsPath(mLayoutType, mScaleX, mScaleY, 10, mAxisBound.top, mAxisBound.height() + 3, minval, mGap);
					// Same baseline as the updateDataAsPath call above (top + height + 3), kept in
					// step for updateFound.
					mShiftForFound = mAxisBound.top + mAxisBound.height() + 3;
				}
			}
			if (mMinLessThanZero) {
				 double diff = maxval - minval; 
				if (diff != 0.0) {
					// The paths put the maximum on the 1/4 line and the minimum on the 3/4 line.
					double temp = maxval;
					mYQuater = String.format("%.02f", temp);
					temp = minval + (0.5 * diff);
					mYHalf = String.format("%.02f", temp);
					temp = minval;
					mYThirdQuater = String.format("%.02f", temp);
				}
				else {
					mYQuater = "";
					mYHalf = "";
					mYThirdQuater = "";
				}
			}
			else {
				double diff = maxval - minval;
				if (diff != 0.0) {
					// The top grid line shows the 75% value, rounded to whole numbers. Example:
					// min 100 and max 300 give 250, 200 and 150.
					double temp = minval + (0.75 * diff);
					double tempr = convert(temp);
					mYQuater = String.format("%.0f", tempr);
					temp = minval + (0.5 * diff);
					tempr = convert(temp);
					mYHalf = String.format("%.0f", tempr); 			
					temp = minval + (0.25 * diff);
					tempr = convert(temp);
					mYThirdQuater = String.format("%.0f", tempr);
				}
				else {
					mYQuater = "";
					mYHalf = "";
					mYThirdQuater = "";
				}
			}
					
			//create times
			long step = len / ((mZoom * mTimerVisibleNr) - 1);
			long val = step;
			for (int i = 1; i < (mZoom * mTimerVisibleNr) - 1; ++i) {
				mTimes[i] = SGTUtils.convertSecondToHHMMSS(val);
				val += step;
			}
			mTimes[mZoom * mTimerVisibleNr - 1] = SGTUtils.convertSecondToHHMMSS(len);
	
		}
		
	}
	
	private double convert(double aVal) {
		return Math.round(aVal);
	}
	
	public void zoomIn() {
		if (mGraphs.size() >= 1 && mZoom < mMaxZoomValue) {
			mZoom += 1;
			mActualWidth = mZoom * mPreferredWidth;
			updateBoundaries();
			if (mFound == true) {
				// Keeps the mark on the same track time as the width grows. Example: zoom 2 to 3
				// moves X from 120 to 180.
				mFoundX = mFoundX * mZoom / (mZoom - 1);
			}
		}
	}
	
	public void zoomOut() {
		if (mGraphs.size() >= 1 && mZoom > mMinZoomValue) {
			mZoom -= 1;
			mActualWidth = mZoom * mPreferredWidth;
			updateBoundaries();
			if (mFound == true) {
				mFoundX = mFoundX * mZoom / (mZoom + 1);
			}
		}
	}
	
	//return current position of the find or mThisIsNotXVal if does not exist
	public int getFoundPos() { 
		return (mFound == true) ? mFoundX : mThisIsNotXVal; 
	}
	
	//puts first in the queue to position last
	public void moveChartsUp() {
		if (!mChartsIsUsed || mGraphs.size() <= 1) return;
		// Rotates the list so the next graph becomes last and therefore selected. The selection is
		// then re-evaluated at the same X against that graph.
		mGraphs.add(mGraphs.remove(0));
		if (mFound == true) {
			updateFound(mFoundX);
		}
	}
	
	//puts last on the queue to position first
	public void moveChartsDown() {
		if (!mChartsIsUsed || mGraphs.size() <= 1) return;
		mGraphs.add(0, mGraphs.remove(mGraphs.size() - 1));
		if (mFound == true) {
			updateFound(mFoundX);
		}
	}
	
	public void switchLayoutType() { //type selection 
		switch (mLayoutType) {
		case Graph_Type_Altitude: 
			mLayoutType = EGTGraphType.Graph_Type_Speed;
			break;
		case Graph_Type_Speed:
			mLayoutType = EGTGraphType.Graph_Type_Accel;
			break;
		case Graph_Type_Accel:
			mLayoutType = EGTGraphType.Graph_Type_Altitude;
			break;
		default:
			break;
		}	
		
		mLayoutName = mLayoutType.getNameAndUnit(mContext.get());
		updateBoundaries();		
		if (mFound == true) {
			updateFound(mFoundX);
		}		
	}
	
	//replaces current track with actual recorded
	public void replaceCurrentTrack() {
		if (mGraphs.size() > 0) {		
			clearTrackList();
			GTTrack track = SGTTrackManager.getInstance().getCurrentTrack();	
			if (track != null) {			
				mGraphs.add(new GTTrackDataForGraph(track, true));		
				if (mGraphs.get(0).isNeedUpdateStats()) 
					mGraphs.get(0).updateAndActualizeStat();		
				updateGraphValues();
			}
		}
	}

	//clears current list of tracks
	public void clearTrackList() {
		// Resets zoom and labels with the list; the selection is dropped too.
		mGraphs.clear();
		mZoom = 1;
		mActualWidth = mZoom * mPreferredWidth;
		mScaleX = 0.0;
		mScaleY = 0.0;
		mYQuater = "";
		mYHalf = "";
		mYThirdQuater = "";		
		updateBoundaries();
		mFound = false;
	}
	
	//proposes the default type
	public void setChartType(EGTGraphType aChartType) {
		mLayoutType = aChartType;
		mLayoutName = mLayoutType.getNameAndUnit(mContext.get());
		updateGraphValues();
	}
	
	//actual chart type
	public EGTGraphType getChartType() {
		return mLayoutType;
	}
	
	public void addSelObserver(IGTPointSelOnChart aObserver) {
		mSelObserver.add(aObserver);
	}
	
	public void removeSelObserver(IGTPointSelOnChart aObserver) {
		mSelObserver.remove(aObserver);
	}
	
	//return rectangle of active boundary in location	
	public Rect getActiveBoundaryLoc() {
		// The selected graph's boundary; null in live-track mode or when no graph is loaded.
		return ((mChartsIsUsed && mGraphs.size() > 0) ? mGraphs.get(mGraphs.size() - 1).getBoundary() : null);
	}
	
}
