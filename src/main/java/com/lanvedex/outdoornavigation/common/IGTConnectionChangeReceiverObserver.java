package com.lanvedex.outdoornavigation.common;

/**
 * Interface for classes that want to get informed when connectivity is available
 *
 */
public interface IGTConnectionChangeReceiverObserver {
	/**
	 * Called on change of network status
	 * @param aNetworkAvailable true if network is available
	 */
	void onNetChanged(boolean aNetworkAvailable);
}
