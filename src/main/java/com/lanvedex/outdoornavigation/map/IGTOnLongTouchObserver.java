/*
 * Callback for a long press on the map, given the x and y of the pressed position.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTOnLongTouchObserver {

  public void onLongPress(final float aX, final float aY);
  
}
