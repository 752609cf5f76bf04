/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new polygon looks like: its outline, fill and stroke colours (ARGB) and z-index.
 */
public final class PolygonOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mFillColor = 0x00000000;
	private int mStrokeColor = 0xFF000000;
	private float mZIndex = 0f;

	public PolygonOptions add(LatLng... aPoints) {
		for (LatLng point : aPoints) {
			mPoints.add(point);
		}
		return this;
	}

	public PolygonOptions fillColor(int aColor) {
		mFillColor = aColor;
		return this;
	}

	public PolygonOptions strokeColor(int aColor) {
		mStrokeColor = aColor;
		return this;
	}

	public PolygonOptions zIndex(float aZIndex) {
		mZIndex = aZIndex;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
