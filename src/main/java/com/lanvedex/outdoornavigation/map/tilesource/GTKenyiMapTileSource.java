package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Custom online kenyi tile source
 * 
 */
public class GTKenyiMapTileSource extends AGTMapTileSource
{
	/**
	 * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
	 * 
	 * @param aId
	 * @param aZoomMinLevel
	 * @param aZoomMaxLevel
	 */
	public GTKenyiMapTileSource(String aId, int aZoomMinLevel, int aZoomMaxLevel) 
	{
		// The base URL is empty because getTileURLString builds the whole address itself and never
		// reads it.
		super(aId, ResourceProxy.string.unknown, aZoomMinLevel, aZoomMaxLevel, 256, ".png", "");
	}

	@Override
	public String getTileURLString(MapTile aTile) 
	{
		  // Get tile coordinates and zoom level
	    int x = aTile.getX();
	    int y = aTile.getY();
	    int z = aTile.getZoomLevel();
	    
	    // The host number is 1..5 for non-negative tiles, so neighbouring tiles spread over the
	    // hosts.
	    int domnum = (x + y) % 5 + 1;
	    
	    String s;
	    
	    // Below zoom 10 the zoom directory is zero-padded to two digits. Zooms 10 to 12 use it
	    // plain. From 13 on, x padded to six digits adds a directory level.
	    if (z < 10) 
	    {
	      s="http://map" + domnum + ".kenyi.hu/0"+z+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
	    }
	    else if (z >= 13)
	    {
	    	String d = ""+x;
	    	
	      while (d.length() < 6) 
	      {
	        d = "0"+d;
	      }
	      
	      return "http://map" + domnum + ".kenyi.hu/"+z+"/"+d+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
	    }
	    else
	    {
	      s="http://map" + domnum + ".kenyi.hu/"+z+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
	    }
	    return s;
	}
}
