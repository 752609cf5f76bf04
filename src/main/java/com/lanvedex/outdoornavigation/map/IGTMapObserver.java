/*
 * Callback that receives a map's new center point or zoom level when either changes.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTMapObserver {

  public void onMapCenterChanged(final GTLatLon aGeoPoint);
  
  public void onZoomChanged(final float aZoomLevel);
  
}
