package com.lanvedex.outdoornavigation.common;

/**
 * Registered with SGTTripComputer. GTToolView implements it to refresh cached values.
 */
public interface IGTTripComputerObserver {
	
	/**
	 * Method called for each new data update.
	 */
	void newDataHasArrived();
}
