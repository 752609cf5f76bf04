/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled area on the map. It keeps its outline and colours; remove() takes it off the map's
 * polygon list.
 */
public final class Polygon extends MapObject {
	private final List<LatLng> mPoints;
	private final int mFillColor;
	private final int mStrokeColor;
	private final float mZIndex;

	/**
	 * Made by GoogleMap.addPolygon; aOwner is the map's polygon list that holds it.
	 */
	public Polygon(String aId, PolygonOptions aOptions, List<Polygon> aOwner) {
		super(aId, aOwner);
		mPoints = new ArrayList<LatLng>(aOptions.getPoints());
		mFillColor = aOptions.getFillColor();
		mStrokeColor = aOptions.getStrokeColor();
		mZIndex = aOptions.getZIndex();
	}

	/** A copy of the outline's points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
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

	@Override
	public String toString() {
		return "Polygon{" + getId() + ", " + mPoints.size() + " points, fill 0x"
				+ Integer.toHexString(mFillColor) + "}";
	}
}
