/*
 * Defines the map contract the rest of the app works through. It exposes the view to embed and
 * converts between screen pixels and GTLatLon positions. It moves, animates and zooms the camera,
 * switches the overlay layers listed in EGTMapLayer, and registers observers for center, zoom and
 * long-press changes.
 */
package com.lanvedex.outdoornavigation.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

public interface IGTMap {

  View getMapView();
 
  void setLayer(EGTMapLayer aMapLayer, boolean turnOn);
  
  boolean isLayer(EGTMapLayer aMapLayer);
  
  GTLatLon screenToGeo(Point aScreenPoint);

  Point geoToScreen(GTLatLon aGeoPoint);

  Point geoToMapScreen(GTLatLon aGeoPoint);

  void setMapCenter(GTLatLon aPoint);
  
  void setMapCenterDelayed(GTLatLon aPoint);

  GTLatLon getMapCenter();
  
  void animateTo(GTLatLon aPoint);
  
  void setStreetView(boolean isStreet);
  
  void setZoom(float aValue);

  float getZoom();

  int getMaxZoomLevel();
  
  void stopPanning();

  void stopAnimation(boolean aJumpToFinal);

  void zoomIn();

  void zoomOut();

  Rect getBound();
  
  /**
   * The parameters run bottom, left, top, right, which is not the left, top, right, bottom order
   * of android.graphics.Rect.
   */
  void zoomInBounds(int aBottom, int aLeft, int aTop, int aRight);
  
  void zoomInBounds(List<? extends GTLatLon> aPoints);

  void setObserver(IGTMapObserver aListener);
  
  void setOnLongClickObserver(IGTOnLongTouchObserver aListener);
  
  void onResumeRefresh();
  
  void refresh();

  // Layer which can be changes
  enum EGTMapLayer {
    TRAFFIC,
    WEATHER,
    CLOUDS
  }
  
}
