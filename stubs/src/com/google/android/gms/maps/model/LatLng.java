/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

/**
 * An immutable latitude/longitude pair in degrees. The latitude is clamped to [-90, 90] and the
 * longitude is wrapped into [-180, 180).
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double aLatitude, double aLongitude) {
		latitude = Math.max(-90.0, Math.min(90.0, aLatitude));
		if (aLongitude >= -180.0 && aLongitude < 180.0) {
			longitude = aLongitude;
		} else {
			longitude = ((aLongitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther) {
			return true;
		}
		if (!(aOther instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) aOther;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
