/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

/**
 * The four corners of the map view as coordinates, and the bounds that hold them.
 */
public final class VisibleRegion {
	public final LatLng nearLeft;
	public final LatLng nearRight;
	public final LatLng farLeft;
	public final LatLng farRight;
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLng aNearLeft, LatLng aNearRight, LatLng aFarLeft, LatLng aFarRight,
			LatLngBounds aLatLngBounds) {
		nearLeft = aNearLeft;
		nearRight = aNearRight;
		farLeft = aFarLeft;
		farRight = aFarRight;
		latLngBounds = aLatLngBounds;
	}

	@Override
	public String toString() {
		return "VisibleRegion{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft="
				+ farLeft + ", farRight=" + farRight + ", latLngBounds=" + latLngBounds + "}";
	}
}
