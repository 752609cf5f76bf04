/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

/**
 * The map's on-screen controls and gesture switches. Only the scroll switch has an effect here:
 * the stand-in map view pans on drags only while it is on.
 */
public final class UiSettings {
	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mZoomControlsEnabled = true;
	private boolean mScrollGesturesEnabled = true;
	private boolean mZoomGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mRotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean aEnabled) {
		mCompassEnabled = aEnabled;
	}

	public void setMyLocationButtonEnabled(boolean aEnabled) {
		mMyLocationButtonEnabled = aEnabled;
	}

	public void setZoomControlsEnabled(boolean aEnabled) {
		mZoomControlsEnabled = aEnabled;
	}

	/** Turns scroll, zoom, tilt and rotate gestures on or off together. */
	public void setAllGesturesEnabled(boolean aEnabled) {
		mScrollGesturesEnabled = aEnabled;
		mZoomGesturesEnabled = aEnabled;
		mTiltGesturesEnabled = aEnabled;
		mRotateGesturesEnabled = aEnabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGesturesEnabled;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGesturesEnabled;
	}

	public boolean isTiltGesturesEnabled() {
		return mTiltGesturesEnabled;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGesturesEnabled;
	}
}
