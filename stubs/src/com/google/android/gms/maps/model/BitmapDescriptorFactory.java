/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker icons. The descriptors only carry what they were made from.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int aResourceId) {
		return new BitmapDescriptor(null, aResourceId);
	}

	public static BitmapDescriptor fromBitmap(Bitmap aImage) {
		if (aImage == null) {
			throw new NullPointerException("image must not be null");
		}
		return new BitmapDescriptor(aImage, 0);
	}
}
