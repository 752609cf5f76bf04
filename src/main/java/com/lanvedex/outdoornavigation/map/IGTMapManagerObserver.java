/*
 * Callback invoked when the map controller is replaced; it receives the previous controller.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTMapManagerObserver {

  public void onMapControllerChanged(final IGTMap aMapControllerOld);
  
}
