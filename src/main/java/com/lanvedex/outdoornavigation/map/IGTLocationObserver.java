/*
 * Callback that receives new locations, and notice when the location is lost or expired.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTLocationObserver {

	void onLocationChanged(GTLocation location);

	void onLocationLost();

	void onLocationExpired();

}
