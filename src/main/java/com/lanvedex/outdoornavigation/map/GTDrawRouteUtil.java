package com.lanvedex.outdoornavigation.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// RDP : Ramer Douglas Peucker algorithm to reduce number of points of a route, keeping its essential shape

public class GTDrawRouteUtil {

	/**
	 * Maximum perpendicular distance, in screen pixels, that a point may lie from the simplified
	 * line before it must be kept.
	 */
	public static final int DEFAULT_TOLERANCE = 15;

	/**
	 * Use the Ramer Douglas Peucker algorithm to remove unneeded points
	 * Uses DEFAULT_TOLERANCE as tolerance value
	 * 
	 * @param aPoints List of Point
	 * @return Reduced List to use for route
	 */
	public static List<Point> rdpReduction(List<Point> aPoints){
		return rdpReduction(aPoints, DEFAULT_TOLERANCE);
	}


	/**
	 * Use the Ramer Douglas Peucker algorithm to remove unneeded points
	 * 
	 * @param aPoints List of Point
	 * @param aTolerance tolerance in screen pixels
	 * @return
	 */
	public static List<Point> rdpReduction(List<Point> aPoints, double aTolerance) {
		// Lists with fewer than 3 points, and null, are returned as the same list object, not as a
		// copy.
		List<Point> returnPoints = aPoints;
		if (aPoints != null && aPoints.size() >= 3) {
			// Make sure that first and last point are different 
			int firstPoint = 0;
			int lastPoint = aPoints.size()-1;
			List<Integer> pointIndexesToKeep = new ArrayList<Integer>();
			
			// Add the first and last index to the keepers
			pointIndexesToKeep.add(firstPoint);
			pointIndexesToKeep.add(lastPoint);
			
			// The first and the last point cannot be the same
			while (lastPoint > firstPoint && aPoints.get(firstPoint).equals(aPoints.get(lastPoint))) {
				lastPoint--;
			} 
			if (lastPoint > firstPoint && lastPoint != aPoints.size() - 1) {
				pointIndexesToKeep.add(lastPoint);
			}
			
			rdpReduction(aPoints, firstPoint, lastPoint, aTolerance,pointIndexesToKeep);
			returnPoints = new ArrayList<Point>();
			// The recursion adds indexes depth-first, not in route order, so sorting restores the
			// drawing order. No index is added twice, because an inner maximum is always strictly
			// between its end points.
			Collections.sort(pointIndexesToKeep);
			for (int index : pointIndexesToKeep) {
				returnPoints.add(aPoints.get(index));
			}
		}
		return returnPoints;
	}

	/**
	 * Reduces the number of points in a route
	 * 
	 * @param aPoints List of Point
	 * @param aFirstPoint index of the first point
	 * @param aLastPoint index of the last point
	 * @param aTolerance accuracy of approximation
	 * @param aPointIndexesToKeep 
	 */
	private static void rdpReduction(List<Point> aPoints, int aFirstPoint, 
			int aLastPoint, double aTolerance,
			List<Integer> aPointIndexesToKeep) {
		double maxDistance = 0;
		int indexFarthest = 0;

		// The end points themselves lie on the line (distance 0), so only inner points can become
		// the farthest.
		for (int index = aFirstPoint; index < aLastPoint; index++) {
			double distance = 
					perpendicularDistance(aPoints.get(aFirstPoint), 
							aPoints.get(aLastPoint), aPoints.get(index));
			if (distance > maxDistance) {
				maxDistance = distance;
				indexFarthest = index;
			}
		}

		// The segment is split at the farthest point, and both halves are reduced independently.
		// When nothing exceeds the tolerance, every inner point of this span is dropped.
		if (maxDistance > aTolerance && indexFarthest != 0) {
			//Add the largest point that exceeds the tolerance
			aPointIndexesToKeep.add(indexFarthest);
			rdpReduction(aPoints, aFirstPoint, 
					indexFarthest, aTolerance, aPointIndexesToKeep);
			rdpReduction(aPoints, indexFarthest, 
					aLastPoint, aTolerance, aPointIndexesToKeep);
		}
	}

	/**
	 * Get the Perpendicular distance between a point and a line 
	 * 
	 * Shoelace formula
	 * Area = 1/2(x1y2 + x2y3 + x3y1 - x2y1 - x3y2 - x1y3)
	 * Distance between points = √(x2 – x1)² + (y2 - y1)²
	 * Distance = height = 2 * Area / base
	 * 
	 * @param aPoint1 First point of the line
	 * @param aPoint2 Last point of the Line
	 * @param aPoint Point which distance to the line is to be calculated
	 * @return
	 */
	private static double perpendicularDistance(Point aPoint1, Point aPoint2, Point aPoint) {
		// Example: line (0,0)-(4,0) and point (2,3) give area 0.5*|12| = 6 and base 4, so height =
		// 6/4*2 = 3.
		double area = Math.abs(.5 * 
				( aPoint1.x * aPoint2.y + 
						aPoint2.x * aPoint.y + 
						aPoint.x * aPoint1.y - 
						aPoint2.x * aPoint1.y - 
						aPoint.x * aPoint2.y - 
						aPoint1.x * aPoint.y ));
		double bottom = 
				Math.sqrt(Math.pow(aPoint1.x - aPoint2.x, 2) + 
						Math.pow(aPoint1.y - aPoint2.y, 2));
		double height = area / bottom * 2;
		return height;
	}

}
