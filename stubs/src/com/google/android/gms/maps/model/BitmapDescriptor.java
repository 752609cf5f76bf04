/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An icon for a marker: either a bitmap or a drawable resource id. The getters are for reading
 * the icon back; nothing draws it.
 */
public final class BitmapDescriptor {
	private final Bitmap mBitmap;
	private final int mResourceId;

	BitmapDescriptor(Bitmap aBitmap, int aResourceId) {
		mBitmap = aBitmap;
		mResourceId = aResourceId;
	}

	/** The bitmap given to fromBitmap, or null. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** The resource id given to fromResource, or 0. */
	public int getResourceId() {
		return mResourceId;
	}

	@Override
	public String toString() {
		return mBitmap != null ? "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}"
				: "BitmapDescriptor{resource 0x" + Integer.toHexString(mResourceId) + "}";
	}
}
