package com.lanvedex.outdoornavigation.common;

import com.lanvedex.outdoornavigation.map.GTLocation;

/**
 * Implemented by listeners told which chart point was selected.
 */
public interface IGTPointSelOnChart {
	
	/**
	 * Called when the selected point on a chart changed.
	 */
	public void pointOnChartIsSelected(GTLocation aPoint);
}
