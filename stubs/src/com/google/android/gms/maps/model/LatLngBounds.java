/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle given by its south-west and north-east corners. When the
 * south-west longitude is greater than the north-east one, the rectangle crosses the 180th
 * meridian.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng aSouthwest, LatLng aNortheast) {
		if (aSouthwest == null || aNortheast == null) {
			throw new NullPointerException("bounds corners must not be null");
		}
		if (aSouthwest.latitude > aNortheast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ aSouthwest.latitude + " > " + aNortheast.latitude + ")");
		}
		southwest = aSouthwest;
		northeast = aNortheast;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * True when the point lies inside the rectangle, edges included.
	 */
	public boolean contains(LatLng aPoint) {
		return aPoint.latitude >= southwest.latitude && aPoint.latitude <= northeast.latitude
				&& containsLongitude(southwest.longitude, northeast.longitude, aPoint.longitude);
	}

	/**
	 * The smallest rectangle holding these bounds and the point; the longitude side is widened in
	 * the direction that needs the shorter stretch.
	 */
	public LatLngBounds including(LatLng aPoint) {
		return new Builder().include(southwest).include(northeast).include(aPoint).build();
	}

	/**
	 * The middle of the rectangle: the mean latitude, and the mean longitude along the span.
	 */
	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (west > east) {
			east += 360.0;
		}
		return new LatLng(lat, (west + east) / 2.0);
	}

	/** Span of the longitudes from west eastwards to east, in degrees (0..360). */
	static double longitudeSpan(double aWest, double aEast) {
		return aWest <= aEast ? aEast - aWest : aEast + 360.0 - aWest;
	}

	static boolean containsLongitude(double aWest, double aEast, double aLongitude) {
		if (aWest <= aEast) {
			return aLongitude >= aWest && aLongitude <= aEast;
		}
		return aLongitude >= aWest || aLongitude <= aEast;
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther) {
			return true;
		}
		if (!(aOther instanceof LatLngBounds)) {
			return false;
		}
		LatLngBounds other = (LatLngBounds) aOther;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return southwest.hashCode() * 31 + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/**
	 * Grows a rectangle around the points it is given.
	 */
	public static final class Builder {
		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder include(LatLng aPoint) {
			mSouth = Math.min(mSouth, aPoint.latitude);
			mNorth = Math.max(mNorth, aPoint.latitude);
			double lng = aPoint.longitude;
			if (Double.isNaN(mWest)) {
				mWest = lng;
				mEast = lng;
			} else if (!containsLongitude(mWest, mEast, lng)) {
				// Widen to the west or to the east, whichever stretch is shorter.
				double westwards = ((mWest - lng) % 360.0 + 360.0) % 360.0;
				double eastwards = ((lng - mEast) % 360.0 + 360.0) % 360.0;
				if (westwards < eastwards) {
					mWest = lng;
				} else {
					mEast = lng;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(mWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
