/*
 * Describes one tile to fetch: its source, its zoom and x/y, where to write it, and how many
 * retries it has left. getTileSrc asks the tile source for the download URL, and getTileDest
 * builds the local path. decreaseRetryLeft counts down from MAX_RETRY.
 */
package com.lanvedex.outdoornavigation.map.download;

import com.lanvedex.outdoornavigation.map.tilesource.AGTMapTileSource;

import org.osmdroid.tileprovider.MapTile;

/**
 * It is mutable object, it saves data about tiles that are not downloaded yet. (retry)
 *
 */
public class GTMapTileInfo {
	public static final int MAX_RETRY = 3;
	private int mRetryLeft = MAX_RETRY;
	

	private String mDownloadDir; 
	private AGTMapTileSource mMapTileSource;
	private int mZoom;
	private int mX;
	private int mY;
	private String mFileAppendix = "";
	
	public GTMapTileInfo(AGTMapTileSource aMapTileSource, int aZoomLevel, int aX, int aY, String aDownloadDir, String aFileAppendix) {
		this.mMapTileSource = aMapTileSource;
		this.mZoom = aZoomLevel;
		this.mX = aX;
		this.mY = aY;
		this.mDownloadDir = aDownloadDir;
		this.mFileAppendix = aFileAppendix;
	}

	public String getTileSrc() {
		
		// The tile source builds the URL from an osmdroid MapTile with this zoom, x and y.
		MapTile mapTileFile = new MapTile(mZoom, mX, mY);
		return mMapTileSource.getTileURLString(mapTileFile);
	}
	public String getTileDest() {
		// The directory, source path and appendix are joined exactly as given, with no separator
		// added.
		return mDownloadDir+mMapTileSource.getDestinationUrl(mZoom, mX, mY) + mFileAppendix;
	}
	
	public int getRetryLeft() {
		return mRetryLeft; 
	}
	
	public void decreaseRetryLeft() {
		// The count is not floored at zero.
		mRetryLeft--;
	}
	public int getZoom() {
		return mZoom;
	}
	public int getX() {
		return mX;
	}
	public int getY() {
		return mY;
	}
}
