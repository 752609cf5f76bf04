/*
 * Callback for an address search: the addresses found, or notice that none matched.
 */
package com.lanvedex.outdoornavigation.map;

import java.util.List;

public interface IGTAddressSearchObserver {

	void addressFound(List<GTAddress> pois);

	void addressNotFound();

}
