/*
 * Describes one selectable online map: its id, group, display name, icon resources and list of
 * tile sources.
 */
package com.lanvedex.outdoornavigation.map;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;

import java.util.Iterator;
import java.util.List;

public class GTOnlineMap {
	public String mId;
	public String mGroup;
	private String mName;
	public int mIconImageSrc;
	public int mIconImageSrcPressed;
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public List<GTGenericMapTileSource> mTileSources;
	
	/**
	 * New maps get the default street icons until the fields are reassigned.
	 */
	public GTOnlineMap() {
		this.mIconImageSrc = R.drawable.maptype_google_street;
		this.mIconImageSrcPressed = R.drawable.maptype_google_street_pressed;
	}

	/**
	 * Integer mean of getSize over the tile sources, 0 when the list is null or empty; e.g. sizes
	 * 10 and 11 give 21 / 2 = 10.
	 */
	public long getAvgTileSize() {
		long sumsize = 0; 
		long count = 0;
		if (this.mTileSources == null) {
			return 0;
		}
		
		Iterator<GTGenericMapTileSource> iterator = this.mTileSources.iterator();
		while(iterator.hasNext()) {
			GTGenericMapTileSource layer = iterator.next();
			sumsize += layer.getSize();
			count++;
		}
		if (count == 0) {
			return 0;
		}
		return sumsize / count;
	}
	
	public List<GTGenericMapTileSource> getTileSources() {
		return this.mTileSources;
	}

}
