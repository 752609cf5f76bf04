/*
 * Callback that reports a chosen point of interest, with separate methods for an address-search
 * result and one of the user's own points.
 */
package com.lanvedex.outdoornavigation.map;

import com.lanvedex.outdoornavigation.poi.GTPoi;

public interface IGTPoiViewObserver {

  public void onAddressSearchPoiSelected(GTPoi aPoi);
  
  public void onMyPoiSelected(GTPoi aPoi);
  
}
