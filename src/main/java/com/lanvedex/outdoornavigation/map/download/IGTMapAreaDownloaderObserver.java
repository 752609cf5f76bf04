/*
 * Callbacks for a map area's download: a start carrying the total tile count and top zoom, a
 * per-tile result with its URL, and completion with a success flag.
 */
package com.lanvedex.outdoornavigation.map.download;

public interface IGTMapAreaDownloaderObserver {
	public void onStarted(long aMax, int aMaxZoom);
	public void onMapTileDownloaded(boolean aSuccess, String aUrl, long aLength);
	public void onFinished(boolean aSuccess);
}
