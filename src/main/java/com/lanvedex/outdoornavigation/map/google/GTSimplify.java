package com.lanvedex.outdoornavigation.map.google;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Polyline simplification: an optional radial-distance pass followed by Douglas-Peucker. Points
 * are read through a GTPointExtractor; without one, T must implement IGTPoint.
 */
public class GTSimplify<T> {
	private final T[] mSampleArray;
	private final GTPointExtractor<T> mExtractor;

	/**
	 * @param aSampleArray an array (may be empty) whose type is used for the results
	 */
	public GTSimplify(T[] aSampleArray) {
		this(aSampleArray, new GTPointExtractor<T>() {
			@Override
			public double getX(T aPoint) {
				return ((IGTPoint) aPoint).getX();
			}

			@Override
			public double getY(T aPoint) {
				return ((IGTPoint) aPoint).getY();
			}
		});
	}

	/**
	 * @param aSampleArray an array (may be empty) whose type is used for the results
	 * @param aExtractor reads x and y of a point
	 */
	public GTSimplify(T[] aSampleArray, GTPointExtractor<T> aExtractor) {
		mSampleArray = aSampleArray;
		mExtractor = aExtractor;
	}

	/**
	 * Returns the points that keep the line's shape within the tolerance, first and last always
	 * included, in their original order.
	 * 
	 * @param aPoints the line
	 * @param aTolerance largest distance (in x/y units) a dropped point may lie off the result
	 * @param aHighestQuality true skips the fast radial-distance pre-pass
	 */
	public T[] simplify(T[] aPoints, double aTolerance, boolean aHighestQuality) {
		if (aPoints == null) {
			return mSampleArray != null ? Arrays.copyOf(mSampleArray, 0) : null;
		}
		if (aPoints.length <= 2) {
			return copy(aPoints, aPoints.length);
		}
		double sqTolerance = aTolerance * aTolerance;
		T[] points = aHighestQuality ? aPoints : simplifyRadialDistance(aPoints, sqTolerance);
		return simplifyDouglasPeucker(points, sqTolerance);
	}

	/**
	 * Keeps a point only when it lies farther than the tolerance from the last kept one; the
	 * last point is always kept.
	 */
	private T[] simplifyRadialDistance(T[] aPoints, double aSqTolerance) {
		T[] result = copy(aPoints, aPoints.length);
		int count = 0;
		T previous = aPoints[0];
		result[count++] = previous;
		T point = previous;
		for (int i = 1; i < aPoints.length; i++) {
			point = aPoints[i];
			if (squaredDistance(point, previous) > aSqTolerance) {
				result[count++] = point;
				previous = point;
			}
		}
		if (previous != point) {
			result[count++] = point;
		}
		return copy(result, count);
	}

	/**
	 * Douglas-Peucker: keeps the point farthest from the segment between two kept points while it
	 * lies beyond the tolerance, and repeats on both halves.
	 */
	private T[] simplifyDouglasPeucker(T[] aPoints, double aSqTolerance) {
		int length = aPoints.length;
		boolean[] keep = new boolean[length];
		keep[0] = true;
		keep[length - 1] = true;

		ArrayDeque<int[]> ranges = new ArrayDeque<int[]>();
		ranges.push(new int[] {0, length - 1});
		while (!ranges.isEmpty()) {
			int[] range = ranges.pop();
			int first = range[0];
			int last = range[1];
			double maxSqDistance = 0;
			int index = -1;
			for (int i = first + 1; i < last; i++) {
				double sqDistance = squaredSegmentDistance(aPoints[i], aPoints[first], aPoints[last]);
				if (sqDistance > maxSqDistance) {
					maxSqDistance = sqDistance;
					index = i;
				}
			}
			if (index >= 0 && maxSqDistance > aSqTolerance) {
				keep[index] = true;
				ranges.push(new int[] {first, index});
				ranges.push(new int[] {index, last});
			}
		}

		int count = 0;
		for (boolean kept : keep) {
			if (kept) {
				count++;
			}
		}
		T[] result = copy(aPoints, count);
		int next = 0;
		for (int i = 0; i < length; i++) {
			if (keep[i]) {
				result[next++] = aPoints[i];
			}
		}
		return result;
	}

	private double squaredDistance(T aFirst, T aSecond) {
		double dx = mExtractor.getX(aFirst) - mExtractor.getX(aSecond);
		double dy = mExtractor.getY(aFirst) - mExtractor.getY(aSecond);
		return dx * dx + dy * dy;
	}

	/**
	 * Squared distance from the point to the segment (not the whole line) between aStart and aEnd.
	 */
	private double squaredSegmentDistance(T aPoint, T aStart, T aEnd) {
		double x = mExtractor.getX(aStart);
		double y = mExtractor.getY(aStart);
		double dx = mExtractor.getX(aEnd) - x;
		double dy = mExtractor.getY(aEnd) - y;
		if (dx != 0 || dy != 0) {
			double t = ((mExtractor.getX(aPoint) - x) * dx + (mExtractor.getY(aPoint) - y) * dy)
					/ (dx * dx + dy * dy);
			if (t > 1) {
				x = mExtractor.getX(aEnd);
				y = mExtractor.getY(aEnd);
			} else if (t > 0) {
				x += dx * t;
				y += dy * t;
			}
		}
		dx = mExtractor.getX(aPoint) - x;
		dy = mExtractor.getY(aPoint) - y;
		return dx * dx + dy * dy;
	}

	/**
	 * A new array of the sample array's type (or aSource's when there is no sample) holding the
	 * first aLength items of aSource.
	 */
	private T[] copy(T[] aSource, int aLength) {
		T[] result = Arrays.copyOf(mSampleArray != null ? mSampleArray : aSource, aLength);
		System.arraycopy(aSource, 0, result, 0, Math.min(aLength, aSource.length));
		return result;
	}
}
