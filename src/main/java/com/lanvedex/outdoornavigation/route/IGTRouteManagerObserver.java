/*
 * Receives the walking direction to the active route's target, or notice that it was lost.
 */
package com.lanvedex.outdoornavigation.route;

public interface IGTRouteManagerObserver {
	void targetDirectionChanged (float aDirection);
	void targetDirectionLost();
}
