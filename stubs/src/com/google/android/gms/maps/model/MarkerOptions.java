/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like. The setters return this so calls can be chained.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private boolean mVisible = true;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;
	private boolean mFlat = false;
	private boolean mDraggable = false;
	private float mRotation = 0f;

	public MarkerOptions position(LatLng aPosition) {
		mPosition = aPosition;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
		return this;
	}

	public MarkerOptions visible(boolean aVisible) {
		mVisible = aVisible;
		return this;
	}

	/** The point of the icon (fractions of its width and height) that sits on the position. */
	public MarkerOptions anchor(float aU, float aV) {
		mAnchorU = aU;
		mAnchorV = aV;
		return this;
	}

	public MarkerOptions flat(boolean aFlat) {
		mFlat = aFlat;
		return this;
	}

	public MarkerOptions draggable(boolean aDraggable) {
		mDraggable = aDraggable;
		return this;
	}

	/** Clockwise rotation of the icon in degrees. */
	public MarkerOptions rotation(float aRotation) {
		mRotation = aRotation;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public boolean isVisible() {
		return mVisible;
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

	public float getRotation() {
		return mRotation;
	}
}
