/*
 * Callback for route drawing: completion with an error flag, and each length change.
 */
package com.lanvedex.outdoornavigation.map;

public interface IGTDrawRouteObserver {

	void onDrawingFinished(boolean pCalculationError);

	void onLengthChanged(double pLength);

}
