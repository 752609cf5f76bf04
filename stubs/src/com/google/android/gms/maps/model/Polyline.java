/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map. It keeps its points, colour and width; remove() takes it off the map's
 * polyline list.
 */
public final class Polyline extends MapObject {
	private List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	/**
	 * Made by GoogleMap.addPolyline; aOwner is the map's polyline list that holds it.
	 */
	public Polyline(String aId, PolylineOptions aOptions, List<Polyline> aOwner) {
		super(aId, aOwner);
		mPoints = new ArrayList<LatLng>(aOptions.getPoints());
		mColor = aOptions.getColor();
		mWidth = aOptions.getWidth();
	}

	/** A copy of the line's points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	/** Replaces the points with a copy of the given list. */
	public void setPoints(List<LatLng> aPoints) {
		mPoints = new ArrayList<LatLng>(aPoints);
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	@Override
	public String toString() {
		return "Polyline{" + getId() + ", " + mPoints.size() + " points, color 0x"
				+ Integer.toHexString(mColor) + ", width " + mWidth + "}";
	}
}
