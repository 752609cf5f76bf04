/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels and coordinates for one camera position and view size. It uses
 * Web Mercator with 256-pixel tiles: the world is 256 * 2^zoom pixels wide, and the camera
 * target sits in the middle of the view. The bearing turns the picture; the tilt is ignored.
 */
public final class Projection {
	static final double TILE_SIZE = 256.0;
	static final double MAX_LATITUDE = 85.0511287798066;

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;
	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;

	Projection(CameraPosition aCamera, int aWidth, int aHeight) {
		mCamera = aCamera;
		mWidth = aWidth;
		mHeight = aHeight;
		mWorldSize = worldSize(aCamera.zoom);
		mCenterX = longitudeToX(aCamera.target.longitude) * mWorldSize;
		mCenterY = latitudeToY(aCamera.target.latitude) * mWorldSize;
	}

	/**
	 * The coordinate under a screen pixel of the map view.
	 */
	public LatLng fromScreenLocation(Point aPoint) {
		return fromScreenLocation(aPoint.x, aPoint.y);
	}

	LatLng fromScreenLocation(double aX, double aY) {
		double dx = aX - mWidth / 2.0;
		double dy = aY - mHeight / 2.0;
		if (mCamera.bearing != 0f) {
			double angle = Math.toRadians(mCamera.bearing);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double rx = dx * cos - dy * sin;
			double ry = dx * sin + dy * cos;
			dx = rx;
			dy = ry;
		}
		double x = (mCenterX + dx) / mWorldSize;
		double y = (mCenterY + dy) / mWorldSize;
		return new LatLng(yToLatitude(y), xToLongitude(x));
	}

	/**
	 * The screen pixel of the map view where a coordinate appears. Of the copies of the world
	 * side by side, the one nearest the camera target is used.
	 */
	public Point toScreenLocation(LatLng aLocation) {
		double dx = longitudeToX(aLocation.longitude) * mWorldSize - mCenterX;
		// Take the copy of the world nearest the centre.
		dx = dx - Math.floor(dx / mWorldSize + 0.5) * mWorldSize;
		double dy = latitudeToY(aLocation.latitude) * mWorldSize - mCenterY;
		if (mCamera.bearing != 0f) {
			double angle = -Math.toRadians(mCamera.bearing);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double rx = dx * cos - dy * sin;
			double ry = dx * sin + dy * cos;
			dx = rx;
			dy = ry;
		}
		return new Point((int) Math.round(dx + mWidth / 2.0), (int) Math.round(dy + mHeight / 2.0));
	}

	/**
	 * The corners of the view as coordinates, and the bounds that hold them.
	 */
	public VisibleRegion getVisibleRegion() {
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
		LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
		LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
		LatLngBounds bounds;
		if (mCamera.bearing == 0f) {
			double west = nearLeft.longitude;
			double east = nearRight.longitude;
			if (mWidth >= mWorldSize) {
				// The view shows the whole width of the world.
				west = -180.0;
				east = Math.nextDown(180.0);
			}
			bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farRight.latitude, east));
		} else {
			bounds = LatLngBounds.builder().include(farLeft).include(farRight).include(nearLeft)
					.include(nearRight).build();
		}
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
	}

	/** Width of the whole world in pixels at the given zoom. */
	static double worldSize(double aZoom) {
		return TILE_SIZE * Math.pow(2.0, aZoom);
	}

	/** Longitude to x as a fraction of the world width (0 at -180, 1 at +180). */
	static double longitudeToX(double aLongitude) {
		return (aLongitude + 180.0) / 360.0;
	}

	static double xToLongitude(double aX) {
		return aX * 360.0 - 180.0;
	}

	/** Latitude to y as a fraction of the world height (0 at the top, 1 at the bottom). */
	static double latitudeToY(double aLatitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, aLatitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	static double yToLatitude(double aY) {
		return 90.0 - Math.toDegrees(2.0 * Math.atan(Math.exp((aY - 0.5) * 2.0 * Math.PI)));
	}
}
