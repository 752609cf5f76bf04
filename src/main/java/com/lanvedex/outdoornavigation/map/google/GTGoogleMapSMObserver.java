/*
 * On each sensor event, rotates the map manager's own-location marker to the first sensor value,
 * but only while the manager says the pointer should follow the compass; accuracy changes are
 * ignored.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;

/**
 * Notify Google Map about change in sensor, e.g. rotate pointer.
 */
public class GTGoogleMapSMObserver implements IGTSensorObserver {

  protected SGTGoogleMapManager mapManager;

  public GTGoogleMapSMObserver() {
    mapManager = SGTGoogleMapManager.getInstance();
  }

  @Override
  public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent aEvent) {
    // Set the rotation when needed
    Marker myLocationMarker = mapManager.getMyLocationMarker();
    if (mapManager.isRotateMyLocationPointerByCompass()) {
      // Unlike the compass views, the raw value is used here without negation or mirroring.
      myLocationMarker.setRotation(aEvent.values[0]);
    }
  }

}
