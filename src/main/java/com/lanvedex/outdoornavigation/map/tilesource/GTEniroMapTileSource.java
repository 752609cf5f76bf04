package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Custom online eniro tile source
 * 
 */
public class GTEniroMapTileSource extends AGTMapTileSource 
{
	/**
	 * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
	 * 
	 * @param aId
	 * @param aZoomMinLevel
	 * @param aZoomMaxLevel
	 * @param aBaseUrl
	 */
	public GTEniroMapTileSource(String aId, int aZoomMinLevel, int aZoomMaxLevel, String... aBaseUrl) 
	{
		super(aId, ResourceProxy.string.unknown, aZoomMinLevel, aZoomMaxLevel, 256, ".png",
				aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) 
	{
		String url 		= getBaseUrl();
		
		int x 			= aTile.getX();
		int y 			= aTile.getY();
		int zoom		= aTile.getZoomLevel();
		
		// The row is counted from the bottom: at zoom 3, row 0 becomes 7. Zoom is appended
		// straight after the base URL, so the base URL must end with a slash.
		url = (url + zoom + "/" + x + "/" + ((1<<zoom)-1-y) + mImageFilenameEnding);
		
		return url;
	}
	
}
