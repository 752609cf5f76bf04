/*
 * Keeps the app's points of interest in memory, one list per POI type, and persists the MY_POI and
 * IMPORTED_POI lists to a single little-endian binary file in the data folder. One shared instance
 * is built on first use, prefilled with an empty list for every type and then loaded from that
 * file. The public addPoi paths append to a list and rewrite the whole file, while loading appends
 * without saving. Selection is held as a type plus an index, which the getters and deletes read to
 * find the POI. GEONAME_POI entries are swapped and cleared in memory only.
 */
package com.lanvedex.outdoornavigation.poi;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.poi.geonames.GTGeoNamePoi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SGTPoiManager {
	/**
	 * Appended to SGTUtils.getDataFolder() by both load() and save(), so reads and writes use the
	 * same file.
	 */
	private static final String MY_POIS_FILENAME = "My POIs.gt7";
	private static SGTPoiManager mSelf = null;
	private EGTPoiType mSelectedPoiType;
	/**
	 * -1 means nothing is selected; otherwise it indexes the list of mSelectedPoiType, or the list
	 * handed to getSelectedPoi(List) or deleteSelectedPoi(List).
	 */
	private int mSelectedPoiIndex = -1;
	private HashMap<EGTPoiType, List<GTPoi>> mPoiLists;
	
	private SGTPoiManager() {
		mPoiLists = new HashMap<EGTPoiType, List<GTPoi>>();
		
		for (EGTPoiType poiType : EGTPoiType.values()) {
			mPoiLists.put(poiType, new ArrayList<GTPoi>());
		}
		
		// Runs after every type has a list, so addPoi during loading appends to an existing list.
		load();
	}
	
	/**
	 * Created on the first call; later calls return the same instance and its lists.
	 */
	public static SGTPoiManager getInstance() {
		if (mSelf == null)
		{
			mSelf = new SGTPoiManager();
		} 

		return mSelf;
	}
	
	/**
	 * Never returns null: a missing type gets a new empty list registered, so later adds land in
	 * the map.
	 */
	public List<GTPoi> getPoiList(EGTPoiType aPoiType)
	{
		List<GTPoi> list = mPoiLists.get(aPoiType);
		if (list == null) {
			list = new ArrayList<GTPoi>();
			mPoiLists.put(aPoiType, list);
		}  
		return list;
	}
	
	/**
	 * Replaces the list object itself, so later adds and deletes for that type work on aPoiList.
	 */
	public void setPoiList(EGTPoiType aPoiType, List<GTPoi> aPoiList) {
		mPoiLists.put(aPoiType, aPoiList);	
	}

	public void addPoi(EGTPoiType aPoiType, GTPoi aPoi) {
		addPoi(aPoiType, aPoi, true);
	}
	
	public void replaceWikiPois(List<GTGeoNamePoi> aWikiPois) {
		List<GTPoi> poiList = getPoiList(EGTPoiType.GEONAME_POI);
		if (poiList == null)
		{
			return;
		}
		poiList.clear();
		
		for (GTGeoNamePoi g: aWikiPois) {
			poiList.add(g);
		}
		
		// geoname POIs are not saved
	}
	
	public void clearWikiPois() {
		List<GTPoi> poiList = getPoiList(EGTPoiType.GEONAME_POI);
		poiList.clear();

		// geoname POIs are not saved
	}
	
	/**
	 * The image comes from aImageUri when given, else from the file path and thumbnail; type and
	 * color are then set per case, and the POI is added and saved.
	 */
	public void addPoi(Context aContext, String aName, GTLatLon aLatLon, Uri aThumbnailUri, Uri aImageUri, String aImageFilePath, 
			EGTPoiType aPoiType) {
		GTPoi poi = new GTPoi();
		
		GTLocation loc = new GTLocation(aLatLon);
		loc.setTimeStamp(new Date().getTime());
		
		poi.setLocation(loc);
		poi.setType(aPoiType);

		if ( aImageUri != null )
		{
			poi.setImageUri(aContext, aImageUri);
		} else {
			// URI is null here, so the image is set from its file path
			poi.setImageFilePath(aContext, aThumbnailUri, aImageFilePath);
		}
		
		switch (aPoiType) {
			case IMPORTED_POI:
				poi.setName(aName);
				poi.setType(EGTPoiType.IMPORTED_POI);
				poi.setColor(Color.argb(0xFF, 0xDE, 0xB8, 0x87));
				addPoi(aPoiType, poi);
				
				break;
			case PHOTO_POI:
				poi.setName(null);
				poi.setType(EGTPoiType.PHOTO_POI);
				poi.setColor(Color.YELLOW);
				addPoi(aPoiType, poi);
				break;
			case ADDRESS_SEARCH_POI:
				poi.setName(aName);
				poi.setType(EGTPoiType.ADDRESS_SEARCH_POI);
				poi.setColor(Color.BLACK);
				addPoi(aPoiType, poi);
				break;
			default:
				if (aName == null) {
					aName = generatePoiName(aContext, aPoiType);
				}
				poi.setName(aName);
				poi.setType(EGTPoiType.MY_POI);
				poi.setColor(Color.argb(0xFF, 0x6B, 0x8E, 0x23));
				addPoi(aPoiType, poi);
				break;
		}
	}
	
	/**
	 * Only MY_POI gets a name; any other type returns an empty string.
	 */
	public String generatePoiName(Context aContext, EGTPoiType aPoiType) {
		String name = "";
		
		if (aPoiType == EGTPoiType.MY_POI)
		{
			String myPoiCaption = aContext.getText(R.string.my_poi).toString();
					
			// Tries counters upward and returns the first formatted name no MY_POI uses; if the
			// names for 1 and 2 are taken, the one for 3 is returned. Gives "" if all counters
			// below 1000000 are taken.
			for (int i = 1; i < 1000000; i++) {
				String generatedName = String.format(myPoiCaption, i);
				boolean nameUnique = true;
				
				for (GTPoi currPoi : getPoiList(aPoiType)) {
					if ( generatedName.equals(currPoi.getName())) {
						nameUnique = false;
						break;
					}
				}
				
				if ( nameUnique ) {
					name = generatedName;
					break;
				}
				
			}
		}
		
		return name;
	}
	
	/**
	 * aSave is false while loading so reading the file does not rewrite it once per POI.
	 */
	private void addPoi(EGTPoiType aPoiType, GTPoi aPoi, boolean aSave) {
		List<GTPoi> poiList = getPoiList(aPoiType);
		
		poiList.add(aPoi);
		
		if (aSave) {
			save();
		}
		
	}
	
	public GTPoi getSelectedPoi() {
		// Returns null when nothing is selected or the index is past the end, as after a deletion
		// shrinks the list.
		if (mSelectedPoiIndex != -1 && mSelectedPoiIndex < getPoiList(mSelectedPoiType).size()) {
			return getPoiList(mSelectedPoiType).get(mSelectedPoiIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * Holds the list most recently used by getSelectedPoi(List), including the fallback list when
	 * null was passed.
	 */
	public static List<GTPoi> sTempList = null;
	
	public GTPoi getSelectedPoi(List<GTPoi> aPoiList) {
		// A null argument falls back to the list of the selected type.
		if (aPoiList == null) {
			aPoiList = getPoiList(mSelectedPoiType);
		}
		
		if (aPoiList != null) {
			
			sTempList = aPoiList;
			
			if (mSelectedPoiIndex != -1 & mSelectedPoiIndex < aPoiList.size()) {
				return aPoiList.get(mSelectedPoiIndex);
			}
		}
		return null;
	}
	
	public void setSelectedPoiType(EGTPoiType aSelectedPoiType)
	{
		mSelectedPoiType = aSelectedPoiType;
	}
	
	public void setSelectedPoiIndex(int aSelectedPoiIndex) {
		mSelectedPoiIndex = aSelectedPoiIndex;
	}
	
	public void deleteSelectedPoi(List<GTPoi> aPoiList) {
		if (mSelectedPoiIndex != -1) {
			// The index refers to aPoiList, which may be a filtered view, so the POI is mapped
			// back to its position in its own type's list by equality.
			GTPoi poi = aPoiList.get(mSelectedPoiIndex);
			List<GTPoi> poiList = getPoiList(poi.getType());
			int globalIndex = poiList.indexOf(poi);
			
			poiList.remove(globalIndex);
		}
		// The file is rewritten even when nothing was selected.
		save();
		
	}
	
	public void deleteSelectedPoi() {
		if (mSelectedPoiIndex != -1) {
			getPoiList(mSelectedPoiType).remove(mSelectedPoiIndex);
		}
		save();
	}
	
	public void load(String aFilename)
	{
		RandomAccessFile fs = null;
		try {
			fs = new RandomAccessFile(aFilename, "r");
			// The whole file is read into memory and parsed from one buffer.
			byte[] buffer =new byte[(int)fs.length()];
			fs.read(buffer);

			ByteBuffer.allocate((int)fs.length());
			
			ByteBuffer bbuffer = ByteBuffer.wrap(buffer);
			bbuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			int version = bbuffer.getInt();
			switch (version) {
			// In version 7000 records every POI becomes MY_POI with the fixed olive color,
			// whatever the record holds.
			case 7000:

				@SuppressWarnings("unused")
				int totalLength = bbuffer.getInt();
				@SuppressWarnings("unused")
				int footerLength = bbuffer.getInt();
				
				int numberOfPois = bbuffer.getInt();
				
				for (int i = 0; i < numberOfPois; i++) {
					GTPoi poi = new GTPoi();
					poi.loadDataFormat7000(bbuffer);

					poi.setType(EGTPoiType.MY_POI);
					poi.setColor(Color.argb(0xFF, 0x6B, 0x8E, 0x23));
					
					addPoi(poi.getType(), poi, false);
				}
				break;

			// Every version other than 7000 is parsed with the 7500 layout, where each record
			// supplies its own type.
			default:
				
				totalLength = bbuffer.getInt();
				footerLength = bbuffer.getInt();
				numberOfPois = bbuffer.getInt();
				
				for (int i = 0; i < numberOfPois; i++) {
					GTPoi poi = new GTPoi();
					poi.loadDataFormat7500(bbuffer);

					addPoi(poi.getType(), poi, false);
				}
				break;
			}
			fs.close();

			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (BufferUnderflowException e) {
		} finally {
			GTStreamUtils.closeStream(fs);
		}

	}

	private boolean save(EGTPoiType aPoiType, String aFilename) {
		List<EGTPoiType> aPoiTypes = new ArrayList<EGTPoiType>();
		aPoiTypes.add(aPoiType);
		
		return save(aPoiTypes, aFilename);
	}
	
	/**
	 * POIs of the given types are concatenated in list order and written as one block with a
	 * single count.
	 */
	public boolean save(List<EGTPoiType> aPoiTypes, String aFilename) {
		boolean success = false;
		
		// Fixed at 7500, so the default branch builds the buffer.
		int version = 7500;
		int totalLength = 0;
		
		List<GTPoi> poiList = new ArrayList<GTPoi>();
		for (EGTPoiType aPoiType: aPoiTypes) {
			poiList.addAll(getPoiList(aPoiType));
		}
		
		byte[] array = null;
		ByteBuffer bbuffer = null;
		switch (version) {
		case 7000:
			// total length
			totalLength += 4;
			// footer length
			totalLength += 4;
			// version
			totalLength += 4;
			// number of pois to store
			totalLength += 4;
			
			for (GTPoi poi: poiList) {
				totalLength += poi.getDataLength7000();
			}
			
			// footer length
			totalLength += 4;
			// footer
			totalLength += 4;
			
			array = new byte[totalLength];
			ByteBuffer.allocate((int)totalLength);
			bbuffer = ByteBuffer.wrap(array);
			bbuffer.order(ByteOrder.LITTLE_ENDIAN);

			bbuffer.putInt(version);
			// Lengths exclude the leading fields: with no POIs totalLength is 24, so the file
			// holds 7500, 16, 20, 0 and then two zeros.
			bbuffer.putInt((int) (totalLength - 8)); // footer (0) included
			bbuffer.putInt((int) (totalLength - 4)); // footer (0) included
			
			bbuffer.putInt(poiList.size());

			for (GTPoi poi:poiList) {
				poi.saveDataFormat7000(bbuffer);
			}
			
			// add footer (i.e integer 0)
			bbuffer.putInt(0);
			bbuffer.putInt(0);
			break;

		default:
			// total length
			totalLength += 4;
			// footer length
			totalLength += 4;
			// version
			totalLength += 4;
			// number of pois to store
			totalLength += 4;
			
			for (GTPoi poi: poiList) {
				// The buffer is sized exactly from each POI's reported length before any bytes are
				// written.
				totalLength += poi.getDataLength7500();
			}
			
			// footer length
			totalLength += 4;
			// footer
			totalLength += 4;
			
			array = new byte[totalLength];
			ByteBuffer.allocate((int)totalLength);
			bbuffer = ByteBuffer.wrap(array);
			bbuffer.order(ByteOrder.LITTLE_ENDIAN);

			bbuffer.putInt(version);
			bbuffer.putInt((int) (totalLength - 8)); // footer (0) included
			bbuffer.putInt((int) (totalLength - 4)); // footer (0) included
			
			bbuffer.putInt(poiList.size());

			for (GTPoi poi:poiList) {
				poi.saveDataFormat7500(bbuffer);
			}
			
			// add footer (i.e integer 0)
			bbuffer.putInt(0);
			bbuffer.putInt(0);
			break;
		}

		RandomAccessFile fs = null;
		try {
			fs = new RandomAccessFile(aFilename, "rw");
			// Writes totalLength bytes from the start of the file in "rw" mode.
			fs.write(array, 0, totalLength);
			fs.close();
			// Set only after write and close succeed; any I/O error leaves it false.
			success = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			GTStreamUtils.closeStream(fs);
		}

		return success;
	}

	public void load() {
		load(SGTUtils.getDataFolder() + MY_POIS_FILENAME);
	}

	/**
	 * Only MY_POI and IMPORTED_POI are written; photo, address-search and GEONAME_POI lists are
	 * not.
	 */
	public boolean save() {
		List<EGTPoiType> aPoiTypes = new ArrayList<EGTPoiType>();
		aPoiTypes.add(EGTPoiType.MY_POI);
		aPoiTypes.add(EGTPoiType.IMPORTED_POI);

		return save(aPoiTypes, SGTUtils.getDataFolder()
				+ MY_POIS_FILENAME);
	}
	
}
