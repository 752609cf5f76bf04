package com.lanvedex.outdoornavigation.map.google;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Fragment holding the Google map. Its view is a GTGoogleMapWrapperLayout around the map view,
 * so touches on the map reach the drag listener. The map is made with the view, or earlier when
 * getMap() is called while the fragment is attached, and lives as long as the fragment.
 */
public class GTSupportMapFragment extends Fragment {
	private MapView mMapView;
	private GTGoogleMapWrapperLayout mWrapperLayout;
	private GTGoogleMapWrapperLayout.OnDragListener mOnDragListener;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		Context context = aInflater.getContext();
		if (mMapView == null) {
			mMapView = new MapView(context);
			mMapView.onCreate(aSavedInstanceState);
		} else if (mMapView.getParent() instanceof ViewGroup) {
			((ViewGroup) mMapView.getParent()).removeView(mMapView);
		}
		mWrapperLayout = new GTGoogleMapWrapperLayout(context);
		mWrapperLayout.addView(mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWrapperLayout.setOnMapDragListener(mOnDragListener);
		return mWrapperLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWrapperLayout != null) {
			mWrapperLayout.setOnMapDragListener(null);
			mWrapperLayout.removeView(mMapView);
			mWrapperLayout = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	/**
	 * The map, or null while the fragment has neither a view nor an activity.
	 */
	public GoogleMap getMap() {
		if (mMapView == null && getActivity() != null) {
			mMapView = new MapView(getActivity());
			mMapView.onCreate(null);
		}
		return mMapView != null ? mMapView.getMap() : null;
	}

	/**
	 * Sets the listener that sees every touch on the map; null removes it.
	 */
	public void setOnDragListener(GTGoogleMapWrapperLayout.OnDragListener aListener) {
		mOnDragListener = aListener;
		if (mWrapperLayout != null) {
			mWrapperLayout.setOnMapDragListener(aListener);
		}
	}

	public GTGoogleMapWrapperLayout.OnDragListener getOnDragListener() {
		return mOnDragListener;
	}

	/** The map view inside the wrapper layout, or null before the map exists. */
	public MapView getMapView() {
		return mMapView;
	}
}
