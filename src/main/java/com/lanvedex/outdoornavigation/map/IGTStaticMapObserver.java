/*
 * Callback that reports the path of a map file when one is found, or that none was found.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTStaticMapObserver {

  public void onMapFound(String aMapFilePath);
  
  public void onMapNotFound();
  
}
