package com.lanvedex.outdoornavigation.track;

/**
 * Observer interface for track changes. This is
 * part of the observer pattern.
 *
 */
public interface IGTTrackObserver {
	
	/**
	 * Called after a new track point has arrived.
	 * 
	 */
	public void newTrackPointHasArrived();

	/**
	 * Called after the current track has been changed.
	 * 
	 */
	public void currentTrackIsChanged();
}
