/*
 * Forwards sensor accuracy changes and new readings, using the same method signatures as Android's
 * SensorEventListener.
 */
package com.lanvedex.outdoornavigation.map;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public interface IGTSensorObserver {

  public void onAccuracyChanged(Sensor sensor, int accuracy);

  public void onSensorChanged(SensorEvent event);

}
