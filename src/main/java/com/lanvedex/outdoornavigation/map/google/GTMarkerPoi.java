package com.lanvedex.outdoornavigation.map.google;

import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.poi.GTPoi;

/**
 * Pairs a map marker with the POI it stands for. Either side can be replaced independently through
 * its setter.
 */
public class GTMarkerPoi {
	private Marker marker;
	private GTPoi poi;
	
	public GTMarkerPoi(Marker marker, GTPoi poi) {
		super();
		this.marker = marker;
		this.poi = poi;
	}
	
	/**
	 * Getter of the property <tt>marker</tt>
	 * @return  Returns the marker.
	 */
	public Marker getMarker() {
		return marker;
	}
	/**
	 * Setter of the property <tt>marker</tt>
	 * @param marker  The marker to set.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	/**
	 * Getter of the property <tt>poi</tt>
	 * @return  Returns the poi.
	 */
	public GTPoi getPoi() {
		return poi;
	}
	/**
	 * Setter of the property <tt>poi</tt>
	 * @param poi  The poi to set.
	 */
	public void setPoi(GTPoi poi) {
		this.poi = poi;
	}
}
