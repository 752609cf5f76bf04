package com.lanvedex.outdoornavigation.common;

/**
 * Separate from IGTTripComputerObserver, which reports new data rather than refresh requests.
 */
public interface IGTTripComputerRefreshObserver {
	
	/**
	 * Method called when the trip tool window should be refreshed
	 */
	public void refreshTripTools();
	
}
