/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera or
 * animateCamera.
 */
public final class CameraUpdate {
	/** Computes the new camera from the current one and the view size in pixels. */
	interface Move {
		CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom);
	}

	private final Move mMove;

	CameraUpdate(Move aMove) {
		mMove = aMove;
	}

	CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
		return mMove.apply(aCurrent, aWidth, aHeight, aMaxZoom);
	}
}
