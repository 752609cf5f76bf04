/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * What markers, polylines and polygons share: the id the map gave them and the map's list that
 * holds them; remove() takes them off that list.
 */
abstract class MapObject {
	private final String mId;
	private final List<?> mOwner;
	private boolean mRemoved = false;

	MapObject(String aId, List<?> aOwner) {
		mId = aId;
		mOwner = aOwner;
	}

	/** The id the map gave this object ("m0", "pl0", "pg0", ...). */
	public String getId() {
		return mId;
	}

	/** Takes the object off the map. Later calls do nothing. */
	public void remove() {
		if (!mRemoved) {
			mRemoved = true;
			if (mOwner != null) {
				mOwner.remove(this);
			}
		}
	}

	/** True once remove() was called. */
	public boolean isRemoved() {
		return mRemoved;
	}
}
