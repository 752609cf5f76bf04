package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Custom online bing tile source
 * 
 */
public class GTBingMapTileSource extends AGTMapTileSource
{

	/**
	 * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
	 * 
	 * @param aId
	 * @param aZoomMinLevel
	 * @param aZoomMaxLevel
	 * @param aBaseUrl
	 */
	public GTBingMapTileSource(String aId, int aZoomMinLevel, int aZoomMaxLevel, String... aBaseUrl) 
	{
		super(aId, ResourceProxy.string.unknown, aZoomMinLevel, aZoomMaxLevel, 256, ".png",
				aBaseUrl);
	} 
	
  /**
   * Converting tilex-y-z coordinates to a string of quadkeys. For instance to be used with Bing Maps
   * 
   * @param aTileX
   * @param aTileY
   * @param aLevelOfDetail
   * @return
   */
  private static String tileXYToQuadKey(int aTileX, int aTileY, int aLevelOfDetail) 
  {
    StringBuilder quadKey = new StringBuilder();
    
    // Emits one base-4 digit per level, highest bit first: an x bit adds 1 and a y bit adds 2.
    // With x=3, y=5 and level 3 the result is "213". A level of 0 or less gives an empty key.
    for (int i = aLevelOfDetail; i > 0; i--) 
    {
      char digit = '0';
      
      int mask = 1 << (i-1);
      
      if ((aTileX & mask) != 0) 
      {
        digit++;
      }
      if ((aTileY & mask) != 0) 
      {
        digit++;
        digit++;
      }
      quadKey.append(digit);
    }
    return quadKey.toString();
  } 
  
  /**
   * Every "[quadkey]" in the base URL is replaced. A base URL without it is returned unchanged.
   */
  @Override
	public String getTileURLString(MapTile aTile) 
	{
	  // Get base url
	  String url = getBaseUrl();
	  
	  // Get tile coordinates and zoom level
    int z = aTile.getZoomLevel();
    int x = aTile.getX();
    int y = aTile.getY();
    
    // quadkey coding
    String quadkey = tileXYToQuadKey(x, y, z);
    
    // parse url
    url = url.replace("[quadkey]", quadkey);
		return url;
	}
}
