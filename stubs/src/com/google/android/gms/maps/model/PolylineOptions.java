/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new polyline looks like: its points, colour (ARGB) and width in pixels.
 */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xFF000000;
	private float mWidth = 10f;

	public PolylineOptions add(LatLng aPoint) {
		mPoints.add(aPoint);
		return this;
	}

	public PolylineOptions add(LatLng... aPoints) {
		for (LatLng point : aPoints) {
			mPoints.add(point);
		}
		return this;
	}

	public PolylineOptions color(int aColor) {
		mColor = aColor;
		return this;
	}

	public PolylineOptions width(float aWidth) {
		mWidth = aWidth;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
