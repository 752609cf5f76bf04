/*
 * Reads x and y coordinates from a point of any type T, so that type need not implement
 * `IGTPoint`.
 */
package com.lanvedex.outdoornavigation.map.google;

public interface GTPointExtractor<T> {
	double getX(T aPoint);
	double getY(T aPoint);
}
