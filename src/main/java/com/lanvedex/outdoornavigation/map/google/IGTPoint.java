package com.lanvedex.outdoornavigation.map.google;

/**
 * A read-only coordinate pair that exposes x and y.
 */
public interface IGTPoint 
{
	double getX();
	double getY();
}
