/*
 * An x/y point of doubles exposed through `IGTPoint`, with no setters after construction.
 * `toArray` copies a list of points into an array of the same size and order.
 */
package com.lanvedex.outdoornavigation.map.google;

import java.util.ArrayList;

public class GTPoint implements IGTPoint 
{
	private double mX = 0; 
	private double mY = 0;
	
	public GTPoint(double aX, double aY) {
		mX = aX;
		mY = aY;
	}
	
	public double getX() {
		return mX;		
	}

	public double getY() {
		return mY;		
	}

	public static GTPoint[] toArray(ArrayList<GTPoint> aCoords) {
		GTPoint[] coords = new GTPoint[aCoords.size()];
		for (int i = 0; i < aCoords.size(); i++) coords[i] = aCoords.get(i);
		return coords;
	}

}
