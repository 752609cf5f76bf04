/*
 * Abstract base for online osmdroid tile sources: it passes zoom range, tile size, filename ending
 * and base URLs to OnlineTileSourceBase and adds metadata that callers read and write through
 * plain getters and setters. The metadata is a category bit set, a size, an identifier, a group
 * and a region. Subclasses must build each tile's URL, and getDestinationUrl builds a matching
 * local path from the same tile coordinates.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import java.io.File;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Custom online tile source
 * 
 */
public abstract class AGTMapTileSource extends OnlineTileSourceBase 
{
 
	/** map tile source category type */
	
	public static final int BASE 		  	= 0x0001;
	/**
	 * Each category constant, BASE included, is a single distinct bit from 0x0001 up to 0x8000, so
	 * categories can be combined with bitwise OR: ROAD | TEXT gives 0x0006, and (flags & CONTOUR)
	 * != 0 tests for one of them.
	 */
	public static final int ROAD 		  	= 0x0002;
	public static final int TEXT 		  	= 0x0004;
	public static final int SATELLITE 	  	= 0x0008;
	public static final int CYCLE 		  	= 0x0010;
	public static final int CONTOUR 	  	= 0x0020;
	public static final int HILLSHADE 	  	= 0x0040;
	public static final int HIKING_TRAIL  	= 0x0080;
	public static final int SKI 		  	= 0x0100;
	public static final int PUBLIC_TRANSPORT= 0x0200;
	public static final int TRAFFIC 	  	= 0x0400;
	public static final int NAUTICAL 	  	= 0x0800;
	public static final int HISTORICAL 	  	= 0x1000;
	public static final int WEATHER 	  	= 0x2000;
	public static final int CLOUDS 		  	= 0x4000;
	public static final int OTHER 			= 0x8000;

	/** scoped fields */
	
	private int mProperties;
	private long mSize;
	/**
	 * The constructor leaves mId null; it is filled only by setId.
	 */
	private String mId;
	/**
	 * mGroup stays null until setGroup is called, while mRegion starts as "Global".
	 */
	private String mGroup 	= null;
	private String mRegion 	= "Global";
	
	/**
	 * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
	 * 
	 * @param aId
	 * @param aName
	 * @param aImageFilenameEnding
	 * @param aBaseUrl
	 */
	public AGTMapTileSource(String aId, ResourceProxy.string aName, int aZoomMinLevel, int aZoomMaxLevel,
			int aTileSizePixels, String aImageFilenameEnding, String... aBaseUrl) 
	{
		super(aId, aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	public String getDestinationUrl(int aZoomLevel, int aX, int aY) 
	{
		// The parts are the inherited mName, zoom, x and y, joined by the platform separator, and
		// doubled separators are collapsed only inside the filename ending. With separator "/",
		// name "n", zoom 3, x 4, y 5 and ending ".png", the result is "n/3/4/5.png".
		String url = mName + File.separator + aZoomLevel + File.separator + aX + File.separator + aY	                                
                + mImageFilenameEnding.replace(File.separator + File.separator, File.separator);
		
		return url;
	}
	
	public int getProperties() 
	{
		return mProperties;
	}
	
	public void setProperties(int aProperties) 
	{
		// No check is made that the value holds only the category bits defined above.
		mProperties = aProperties;
	}

	public long getSize() 
	{
		return mSize;
	}
	
	public void setSize(long aSize) 
	{
		mSize = aSize;
	}
	
	public String getId() 
	{
		return mId;
	}
	
	public void setId(String aId) 
	{
		mId = aId;
	}	
	
	public String getGroup() 
	{
		return mGroup;
	}

	public void setGroup(String aGroup) 
	{
		mGroup = aGroup;
	}
	
	public String getRegion() 
	{
		return mRegion;
	}
	
	public void setRegion(String aRegion) 
	{
		mRegion = aRegion;
	}
}
