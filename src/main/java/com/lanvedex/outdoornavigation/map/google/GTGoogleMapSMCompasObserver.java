/*
 * Turns each sensor event into a heading and applies it to two compass views: an arrow and a
 * circle. Both views are built once in the constructor from drawable resources, through the map
 * manager's context. The views are only held here, and accuracy changes are ignored.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;

/**
 * Listen to compass sensor changes and update the compass views.
 */
public class GTGoogleMapSMCompasObserver implements IGTSensorObserver {

  protected SGTGoogleMapManager mapManager;

  protected GTMapCompassView mCompassView;
  protected GTMapCompassView mCompassBackgroundView;

  public GTGoogleMapSMCompasObserver() {
    mapManager = SGTGoogleMapManager.getInstance();

    Bitmap compassArrowBmp =
      BitmapFactory.decodeResource(mapManager.getContext().getResources(),
          R.drawable.infobox_compass_arrow);
    Bitmap compassCircleBmp =
      BitmapFactory.decodeResource(mapManager.getContext().getResources(),
          R.drawable.infobox_compass_circle);
    mCompassView = new GTMapCompassView(mapManager.getContext(), compassArrowBmp);
    mCompassBackgroundView = new GTMapCompassView(mapManager.getContext(), compassCircleBmp);
  }

  @Override
  public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent aEvent) {
    // Set compass angle
    // Depending on the 'pitch' of the device, mirror the heading around 180 deg.

    float mHeading = -aEvent.values[0]; // Angle of north
    // When values[1] lies outside (-90, 90], the heading is mirrored. For example, values[0]=30
    // and values[1]=120 turn the heading -30 into 180-(-30)=210. Exactly 90 is left alone, while
    // -90 is mirrored.
    if ((aEvent.values[1] <= -90.0f) || (aEvent.values[1] > 90.0f)) {
      mHeading = 180.0f - mHeading;
    }
    // Update heading indicators
    mCompassView.setOrientation(mHeading);
    // Both views get the same heading, so the arrow and the circle always turn together.
    mCompassBackgroundView.setOrientation(mHeading);

  }

}
