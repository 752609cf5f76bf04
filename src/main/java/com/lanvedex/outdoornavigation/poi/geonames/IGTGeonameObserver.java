/*
 * Callbacks that SGTGeonameParser's handler delivers after a download succeeds or fails.
 */
package com.lanvedex.outdoornavigation.poi.geonames;

public interface IGTGeonameObserver {
	void newItemsHaveArrived();
	void errorWhileDownload();
}
