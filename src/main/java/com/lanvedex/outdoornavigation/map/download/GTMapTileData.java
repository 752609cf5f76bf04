/*
 * Result of a tile count: a zoom level and a number of tiles.
 */
package com.lanvedex.outdoornavigation.map.download;

public class GTMapTileData {
	   public int mMaxZoom;
	   public long mMax;
}
