package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.List;

/**
 * Map layer that draws the selected tracks and, optionally, a copy of the track being recorded.
 */
public class GTTrackView extends AGTMapLayerView {

	/**
	 * Guards mCurrentTemp and its data between onDraw and the two update methods.
	 */
	private Object mCurrLock = new Object();
	private List <GTTrack> mTracks = null; // GPS tracks currently selected
	private boolean mVisibleAll = false; // indicator to show unvisible tracks
	private boolean mShowCurrent = false; // GPS current track flag 
	/**
	 * A drawing copy of the recording track, so the copy is only changed under mCurrLock.
	 */
	private GTTrack mCurrentTemp = null; // temporary track for showing only
	
	/** 
	 * Constructor for GPS track (recording and showing included) view. Crate
	 * drawing tools. 
	 * 
	 * @param aContext The active activity context
	 * @param aShowCurrent The GPS recording track flag
	 */
	public GTTrackView(Context aContext, boolean aShowCurrent) {
		super(aContext);

		mPaint = new Paint(); // default settings 
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(8);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);

		// Only the constructor sets this, so a view created with false never draws the recording
		// track.
		mShowCurrent = aShowCurrent; // if true current track is drawn on the map
		// while GPS is on get a copy of active track for drawing only
		if (mShowCurrent) {
			GTTrack t = SGTTrackManager.getInstance().getCurrentTrack();
			if (t != null)
				mCurrentTemp = new GTTrack(t, false);
			else 
				mCurrentTemp = null;
		}
	}

	/** 
	 * Calculate and draw selected tracks and current recording track. 
	 * 
	 * @param aCanvas The view where track is drawn
	 */
	@Override
	protected void onDraw(Canvas aCanvas) {
		// Calculate the screen position
		this.calculateBound();

		if (mTracks != null) {
			for (GTTrack track : mTracks) {
				// mVisibleAll forces tracks flagged invisible to be drawn too.
				if (track.isVisible() || mVisibleAll) {
					// Apply track drawing color
					mPaint.setColor(track.getColor());
					// Draw each plotter track part one by one
					List<List<GTLocation>> trackList = track.getData();
					for (List<GTLocation> trackSegment : trackList) 
						this.drawSegment(aCanvas, trackSegment, mPaint);
				}
			}
		}
		// add current track to layer if GPS device is recording
		if (mShowCurrent && 
			SGTTrackManager.getInstance().isRecordingNow() && 
			mCurrentTemp != null) {
			synchronized (mCurrLock) {
				if (mCurrentTemp != null) {
					mPaint.setColor(mCurrentTemp.getColor());
					List<List<GTLocation>> trackList = mCurrentTemp.getData();
					for (List<GTLocation> trackSegment : trackList) 
						this.drawSegment(aCanvas, trackSegment, mPaint);
				}
			}
		}
	}

	/** 
	 * Set track view (contains location and plotter tracks) data. 
	 * 
	 * @param aTracks List of tracks to be drawn
	 */
	public void setTracks(List<GTTrack> aTracks) {
		// The list is kept as passed, not copied. No redraw is requested.
		mTracks = aTracks;
	}

	/** 
	 * Make all selected tracks visible even if flag is unvisible. 
	 * 
	 * @param aValue The track visibility indicator
	 */
	public void setVisibleAll(boolean aValue) {
		mVisibleAll =aValue;
	}

	/** 
	 * Get indicator of drawing rule to existed tracks. 
	 * 
	 * @return The track visibility indicator
	 */
	public boolean getVisibleAll() {
		return mVisibleAll;
	}

	/** 
	 * Updates current recording track view data when new point of location
	 * reaches to GPS engine. 
	 */
	public void newTrackPointHasArrived() {
		// Updates the existing copy only. If none exists, no copy is created here;
		// currentTrackIsChanged does that.
		synchronized (mCurrLock) {
			if (mCurrentTemp != null) {
				// while GPS recording this track is used for plotter track drawing 
				GTTrack t = SGTTrackManager.getInstance().getCurrentTrack();
				// current GPS recording track data is copied
				if (t != null)
					mCurrentTemp.copyDataFrom(t);
			}
		}
	}

	/** 
	 * Updates current recording track view data when currently recording track is changed. */
	public void currentTrackIsChanged() {
		// create new data object and copy current data to it
		synchronized (mCurrLock) {
			// Replaces the copy entirely. A null current track clears it, which stops drawing of
			// the recording track.
			GTTrack t = SGTTrackManager.getInstance().getCurrentTrack();
			if (t != null)
				mCurrentTemp = new GTTrack(t, false);
			else 
				mCurrentTemp = null;
		}
	}

}
