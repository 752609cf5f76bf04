/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves. Zoom levels outside the map's range are clamped when the move is applied.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Centres on the point, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(final LatLng aLatLng) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				return new CameraPosition(aLatLng, aCurrent.zoom, aCurrent.tilt, aCurrent.bearing);
			}
		});
	}

	/** Centres on the point at the given zoom, keeping tilt and bearing. */
	public static CameraUpdate newLatLngZoom(final LatLng aLatLng, final float aZoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				return new CameraPosition(aLatLng, aZoom, aCurrent.tilt, aCurrent.bearing);
			}
		});
	}

	public static CameraUpdate newCameraPosition(final CameraPosition aCameraPosition) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				return aCameraPosition;
			}
		});
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1f);
	}

	public static CameraUpdate zoomTo(final float aZoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				return new CameraPosition(aCurrent.target, aZoom, aCurrent.tilt, aCurrent.bearing);
			}
		});
	}

	private static CameraUpdate zoomBy(final float aAmount) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				return new CameraPosition(aCurrent.target, aCurrent.zoom + aAmount, aCurrent.tilt, aCurrent.bearing);
			}
		});
	}

	/**
	 * Fits the bounds into the map view, leaving aPadding pixels free on every side: the bounds'
	 * middle becomes the target and the largest zoom that shows them whole is chosen. Tilt and
	 * bearing become 0.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds aBounds, final int aPadding) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				double west = aBounds.southwest.longitude;
				double east = aBounds.northeast.longitude;
				double lngSpan = west <= east ? east - west : east + 360.0 - west;
				// Sizes of the bounds in pixels at zoom 0.
				double spanX = lngSpan / 360.0 * Projection.TILE_SIZE;
				double northY = Projection.latitudeToY(aBounds.northeast.latitude);
				double southY = Projection.latitudeToY(aBounds.southwest.latitude);
				double spanY = (southY - northY) * Projection.TILE_SIZE;
				double freeWidth = Math.max(1, aWidth - 2 * aPadding);
				double freeHeight = Math.max(1, aHeight - 2 * aPadding);
				double zoom = aMaxZoom;
				if (spanX > 0) {
					zoom = Math.min(zoom, log2(freeWidth / spanX));
				}
				if (spanY > 0) {
					zoom = Math.min(zoom, log2(freeHeight / spanY));
				}
				LatLng target = new LatLng(Projection.yToLatitude((northY + southY) / 2.0),
						aBounds.getCenter().longitude);
				return new CameraPosition(target, (float) zoom, 0f, 0f);
			}
		});
	}

	/**
	 * Moves the camera target by a number of screen pixels (used by the map view's drag).
	 */
	static CameraUpdate scrollByPixels(final float aDx, final float aDy) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition aCurrent, int aWidth, int aHeight, float aMaxZoom) {
				LatLng target = new Projection(aCurrent, aWidth, aHeight)
						.fromScreenLocation(aWidth / 2.0 + aDx, aHeight / 2.0 + aDy);
				return new CameraPosition(target, aCurrent.zoom, aCurrent.tilt, aCurrent.bearing);
			}
		});
	}

	private static double log2(double aValue) {
		return Math.log(aValue) / Math.log(2.0);
	}
}
