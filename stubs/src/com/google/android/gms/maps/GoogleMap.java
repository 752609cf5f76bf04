/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a MapView. It draws nothing; it keeps the markers, polylines and polygons added to
 * it, the camera, the map type and the listeners, so they can be read back. Camera moves take
 * effect at once (animations included), and the camera change listener hears of each one.
 * Projections use the size of the map view (the screen size until the view is laid out).
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final List<Polygon> mPolygons = new ArrayList<Polygon>();
	private int mNextMarkerId = 0;
	private int mNextPolylineId = 0;
	private int mNextPolygonId = 0;

	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTrafficEnabled = false;
	private boolean mMyLocationEnabled = false;

	private OnMapLongClickListener mOnMapLongClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	/** Hears of a long press on the map. */
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng aPoint);
	}

	/** Hears of each finished camera move. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition aPosition);
	}

	/** Hears of a tap on a marker; returning true keeps the map from centring on it. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker aMarker);
	}

	/** Told when an animated camera move ends. */
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	GoogleMap(MapView aView) {
		mView = aView;
	}

	// ---------------------------------------------------------------- camera

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate aUpdate) {
		applyCamera(aUpdate, true);
	}

	public void animateCamera(CameraUpdate aUpdate) {
		animateCamera(aUpdate, null);
	}

	/**
	 * Moves the camera at once, then calls the callback's onFinish.
	 */
	public void animateCamera(CameraUpdate aUpdate, CancelableCallback aCallback) {
		applyCamera(aUpdate, true);
		if (aCallback != null) {
			aCallback.onFinish();
		}
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	/** Converts between screen pixels and coordinates for the current camera and view size. */
	public Projection getProjection() {
		return new Projection(mCamera, getViewWidth(), getViewHeight());
	}

	/**
	 * Applies a camera move; with aNotify the camera change listener is told.
	 */
	void applyCamera(CameraUpdate aUpdate, boolean aNotify) {
		CameraPosition next = aUpdate.apply(mCamera, getViewWidth(), getViewHeight(), MAX_ZOOM);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		if (Float.isNaN(next.zoom)) {
			zoom = mCamera.zoom;
		}
		mCamera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
		if (aNotify) {
			notifyCameraChange();
		}
	}

	void notifyCameraChange() {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	/** Width of the map view, or of the screen while the view has no size yet. */
	int getViewWidth() {
		if (mView != null && mView.getWidth() > 0) {
			return mView.getWidth();
		}
		return Math.max(1, displayMetrics() != null ? displayMetrics().widthPixels : 256);
	}

	/** Height of the map view, or of the screen while the view has no size yet. */
	int getViewHeight() {
		if (mView != null && mView.getHeight() > 0) {
			return mView.getHeight();
		}
		return Math.max(1, displayMetrics() != null ? displayMetrics().heightPixels : 256);
	}

	private DisplayMetrics displayMetrics() {
		return mView != null ? mView.getResources().getDisplayMetrics() : null;
	}

	// ---------------------------------------------------------------- overlays

	public Marker addMarker(MarkerOptions aOptions) {
		Marker marker = new Marker("m" + (mNextMarkerId++), aOptions, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions aOptions) {
		Polyline polyline = new Polyline("pl" + (mNextPolylineId++), aOptions, mPolylines);
		mPolylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions aOptions) {
		Polygon polygon = new Polygon("pg" + (mNextPolygonId++), aOptions, mPolygons);
		mPolygons.add(polygon);
		return polygon;
	}

	/** The markers now on the map, oldest first (a snapshot). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	/** The polylines now on the map, oldest first (a snapshot). */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(mPolylines));
	}

	/** The polygons now on the map, oldest first (a snapshot). */
	public List<Polygon> getPolygons() {
		return Collections.unmodifiableList(new ArrayList<Polygon>(mPolygons));
	}

	// ---------------------------------------------------------------- settings

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int aType) {
		mMapType = aType;
		if (mView != null) {
			mView.showMapType(aType);
		}
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public void setTrafficEnabled(boolean aEnabled) {
		mTrafficEnabled = aEnabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationEnabled(boolean aEnabled) {
		mMyLocationEnabled = aEnabled;
	}

	// ---------------------------------------------------------------- listeners

	public void setOnMapLongClickListener(OnMapLongClickListener aListener) {
		mOnMapLongClickListener = aListener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener aListener) {
		mOnCameraChangeListener = aListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
		mOnMarkerClickListener = aListener;
	}

	public OnMapLongClickListener getOnMapLongClickListener() {
		return mOnMapLongClickListener;
	}

	public OnCameraChangeListener getOnCameraChangeListener() {
		return mOnCameraChangeListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return mOnMarkerClickListener;
	}

	/**
	 * Does what a long press at the point does: tells the long click listener, if any.
	 */
	public void performMapLongClick(LatLng aPoint) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(aPoint);
		}
	}

	/**
	 * Does what a tap on the marker does: tells the marker click listener; when there is none or
	 * it returns false, the camera centres on the marker. Returns what the listener returned.
	 */
	public boolean performMarkerClick(Marker aMarker) {
		boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(aMarker);
		if (!consumed) {
			animateCamera(CameraUpdateFactory.newLatLng(aMarker.getPosition()));
		}
		return consumed;
	}
}
