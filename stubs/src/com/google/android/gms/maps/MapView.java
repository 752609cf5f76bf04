/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a plain replacement that keeps what the app sets; no map is rendered. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * The view that holds a GoogleMap. It shows only a plain colour for the map type (no tiles and
 * no overlays). Touches work as on a map: a drag pans the camera while scroll gestures are on,
 * a long press goes to the long click listener, and a tap on a marker to the marker click
 * listener. Its size is the size the map's projection uses.
 */
public class MapView extends FrameLayout {
	private static final int COLOR_NONE = 0xFFF5F5F5;
	private static final int COLOR_NORMAL = 0xFFE9E5DC;
	private static final int COLOR_SATELLITE = 0xFF3A4A3A;
	private static final int COLOR_TERRAIN = 0xFFDCE6C8;
	private static final int COLOR_HYBRID = 0xFF4A5A44;

	private final GoogleMap mMap;
	private final GestureDetector mGestureDetector;
	private boolean mScrolled = false;

	public MapView(Context aContext) {
		this(aContext, null);
	}

	public MapView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mMap = new GoogleMap(this);
		mGestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent aEvent) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent aStart, MotionEvent aEvent, float aDistanceX, float aDistanceY) {
				if (!mMap.getUiSettings().isScrollGesturesEnabled()) {
					return false;
				}
				// The finger moves the map, so the camera moves the other way.
				mMap.applyCamera(CameraUpdateFactory.scrollByPixels(aDistanceX, aDistanceY), false);
				mScrolled = true;
				return true;
			}

			@Override
			public void onLongPress(MotionEvent aEvent) {
				mMap.performMapLongClick(mMap.getProjection().fromScreenLocation(
						new Point((int) aEvent.getX(), (int) aEvent.getY())));
			}

			@Override
			public boolean onSingleTapUp(MotionEvent aEvent) {
				Marker marker = markerAt(aEvent.getX(), aEvent.getY());
				if (marker != null) {
					mMap.performMarkerClick(marker);
					return true;
				}
				return false;
			}
		});
		showMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	/** The holder forwards its life cycle to these; the stand-in has nothing to create, draw or release. */
	public void onCreate(Bundle aSavedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	/** The map this view holds. */
	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		mGestureDetector.onTouchEvent(aEvent);
		int action = aEvent.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolled) {
			// A drag is one camera move: the listener hears of it when the finger lifts.
			mScrolled = false;
			mMap.notifyCameraChange();
		}
		return true;
	}

	void showMapType(int aType) {
		switch (aType) {
		case GoogleMap.MAP_TYPE_NORMAL:
			setBackgroundColor(COLOR_NORMAL);
			break;
		case GoogleMap.MAP_TYPE_SATELLITE:
			setBackgroundColor(COLOR_SATELLITE);
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			setBackgroundColor(COLOR_TERRAIN);
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			setBackgroundColor(COLOR_HYBRID);
			break;
		default:
			setBackgroundColor(COLOR_NONE);
			break;
		}
	}

	/**
	 * The top-most visible marker whose icon covers the pixel, or null.
	 */
	private Marker markerAt(float aX, float aY) {
		Projection projection = mMap.getProjection();
		List<Marker> markers = mMap.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (!marker.isVisible()) {
				continue;
			}
			int[] size = iconSize(marker.getIcon());
			Point anchor = projection.toScreenLocation(marker.getPosition());
			float left = anchor.x - marker.getAnchorU() * size[0];
			float top = anchor.y - marker.getAnchorV() * size[1];
			if (aX >= left && aX <= left + size[0] && aY >= top && aY <= top + size[1]) {
				return marker;
			}
		}
		return null;
	}

	/** Width and height of a marker icon in pixels; 32 dp square when unknown. */
	private int[] iconSize(BitmapDescriptor aIcon) {
		if (aIcon != null && aIcon.getBitmap() != null) {
			return new int[] {aIcon.getBitmap().getWidth(), aIcon.getBitmap().getHeight()};
		}
		if (aIcon != null && aIcon.getResourceId() != 0) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), aIcon.getResourceId(), options);
				if (options.outWidth > 0 && options.outHeight > 0) {
					return new int[] {options.outWidth, options.outHeight};
				}
			} catch (RuntimeException e) {
				// Fall through to the default size.
			}
		}
		int side = Math.round(32 * getResources().getDisplayMetrics().density);
		return new int[] {side, side};
	}
}
