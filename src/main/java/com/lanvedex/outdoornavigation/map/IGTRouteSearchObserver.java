/*
 * Route search callback: a list of addresses on success, or a status code and explanation on
 * failure.
 */
package com.lanvedex.outdoornavigation.map;

import java.util.List;

public interface IGTRouteSearchObserver {

  public void routeFound(List<GTAddress> aAddresses);
  
  public void routeNotFound(int mStatusCode, String mExplanation);
  
}
