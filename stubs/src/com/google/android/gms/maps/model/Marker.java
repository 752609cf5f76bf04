/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map. It keeps its state so it can be read back; remove() takes it off the
 * map's marker list.
 */
public final class Marker extends MapObject {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private boolean mVisible;
	private final float mAnchorU;
	private final float mAnchorV;
	private final boolean mFlat;
	private final boolean mDraggable;
	private float mRotation;

	/**
	 * Made by GoogleMap.addMarker; aOwner is the map's marker list that holds it.
	 */
	public Marker(String aId, MarkerOptions aOptions, List<Marker> aOwner) {
		super(aId, aOwner);
		if (aOptions.getPosition() == null) {
			throw new IllegalArgumentException("no position in MarkerOptions");
		}
		mPosition = aOptions.getPosition();
		mIcon = aOptions.getIcon();
		mVisible = aOptions.isVisible();
		mAnchorU = aOptions.getAnchorU();
		mAnchorV = aOptions.getAnchorV();
		mFlat = aOptions.isFlat();
		mDraggable = aOptions.isDraggable();
		mRotation = aOptions.getRotation();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng aPosition) {
		if (aPosition == null) {
			throw new NullPointerException("position must not be null");
		}
		mPosition = aPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean aVisible) {
		mVisible = aVisible;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(float aRotation) {
		mRotation = aRotation;
	}

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}

	public boolean isFlat() {
		return mFlat;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	@Override
	public String toString() {
		return "Marker{" + getId() + " at " + mPosition + (mVisible ? "" : ", hidden") + "}";
	}
}
