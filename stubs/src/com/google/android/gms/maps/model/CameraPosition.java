/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target, zoom level, tilt and bearing (degrees). Immutable.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng aTarget, float aZoom, float aTilt, float aBearing) {
		if (aTarget == null) {
			throw new NullPointerException("camera target must not be null");
		}
		target = aTarget;
		zoom = aZoom;
		tilt = aTilt;
		bearing = ((aBearing % 360f) + 360f) % 360f;
	}

	public static CameraPosition fromLatLngZoom(LatLng aTarget, float aZoom) {
		return new CameraPosition(aTarget, aZoom, 0f, 0f);
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther) {
			return true;
		}
		if (!(aOther instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) aOther;
		return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0
				&& Float.compare(tilt, other.tilt) == 0 && Float.compare(bearing, other.bearing) == 0;
	}

	@Override
	public int hashCode() {
		return ((target.hashCode() * 31 + Float.floatToIntBits(zoom)) * 31
				+ Float.floatToIntBits(tilt)) * 31 + Float.floatToIntBits(bearing);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
				+ ", bearing=" + bearing + "}";
	}
}
