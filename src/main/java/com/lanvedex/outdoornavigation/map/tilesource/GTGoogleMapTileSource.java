package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Custom online Google tile source
 * 
 */
@Deprecated
public class GTGoogleMapTileSource extends AGTMapTileSource
{
	/**
	 * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
	 * 
	 * @param aId
	 * @param aZoomMinLevel
	 * @param aZoomMaxLevel
	 * @param aBaseUrl
	 */
	public GTGoogleMapTileSource(String aId, int aZoomMinLevel, int aZoomMaxLevel, String... aBaseUrl) 
	{
		super(aId, ResourceProxy.string.unknown, aZoomMinLevel, aZoomMaxLevel, 256, ".png",
				aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile)
	{
		String url = getBaseUrl();
		
		int z = aTile.getZoomLevel();
		int x = aTile.getX();
		int y = aTile.getY();
		
		// Uses the same server number and prefix length as GTGenericMapTileSource: server 0..3 and
		// a "Galileo" prefix of 0..7 characters.
		int google = (y * 2 + x) % 4;
		int securelen = (x * 3 + y) % 8;
		
		String sec = "Galileo".substring(0, securelen);
	
		// Only these five placeholders are filled. Others stay in the URL as written.
		url = url.replace("[google]", "" + google)
				 .replace("[x]", "" + x)
				 .replace("[y]", "" + y)
				 .replace("[z]", "" + z)
				 .replace("[sec]", "" + sec);
		
		return url;
	}
}
