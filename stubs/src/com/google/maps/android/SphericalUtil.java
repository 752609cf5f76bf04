/* Stand-in for android-maps-utils (com.google.maps.android): a plain replacement with only the members the app calls. */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on the sphere of the Earth.
 */
public final class SphericalUtil {
	/** Mean radius of the Earth in metres. */
	static final double EARTH_RADIUS = 6371009;

	private SphericalUtil() {
	}

	/**
	 * Great-circle distance between two points in metres (haversine formula).
	 */
	public static double computeDistanceBetween(LatLng aFrom, LatLng aTo) {
		double lat1 = Math.toRadians(aFrom.latitude);
		double lat2 = Math.toRadians(aTo.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(aTo.longitude - aFrom.longitude);
		double sinLat = Math.sin(dLat / 2);
		double sinLng = Math.sin(dLng / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
