package com.lanvedex.outdoornavigation.map;

import android.os.Environment;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;
import com.lanvedex.outdoornavigation.map.tilesource.GTMapXmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton, implementing map store for online maps.
 * loads once and stores all objects that can
 * later searched by the user
 * 
 *
 */
public class SGTOnlineMapStore {

    /**
     * put map thumbs here if screensize is 320x480
     */
    static final String LOCAL_MAPTHUMB_94_DIR = "/lanvedex7/mapthumb94/";
    /**
     * put map thumbs here if screensize not 320x480
     */
    static final String LOCAL_MAPTHUMB_140_DIR = "/lanvedex7/mapthumb140/";

    /**
     * url for map thumbs if screensize is 320x480
     */
    private static final String REMOTE_MAPTHUMB_94_DIR = "http://www.maptiles-vendor.example/androidtest/mapthumb94/";
    /**
     * url for map thumbs if screensize not 320x480
     */
    private static final String REMOTE_MAPTHUMB_140_DIR = "http://www.maptiles-vendor.example/androidtest/mapthumb140/";
    /**
     * singleton instance, created once and returned on every later call
     */
    private static SGTOnlineMapStore mSelf;
    private List<GTGenericMapTileSource> mTileSources = null;
    private List<GTOnlineMap> mOnlineMaps = null;
    private Map<String, List<GTOnlineMap>> mGroupedOnlineMaps = null;
    private List<String> mGroupNames = null;

    /**
     * parses the map definitions and groups the online maps
     */
    public SGTOnlineMapStore() {
        // doGrouping iterates mOnlineMaps, so the map list must be set while parsing; if it is
        // still null here, the constructor throws NullPointerException.
        GTMapXmlParser.parse(this);

        doGrouping(); // extract the grouping information
    }

    /**
     * reads existing mOnlineMaps available after calling setOnlineMaps()
     * and sorts them into hashmaps by group
     */
    private void doGrouping() {
        Map<String, List<GTOnlineMap>> map =
                new HashMap<String, List<GTOnlineMap>>();
        List<String> groups = new ArrayList<String>();
        List<GTOnlineMap> otherGroupList = null;
        // The fallback group name is the localized "Other" label, so GTMain must already hold an
        // application context when the store is first built.
        String groupOther = GTMain.getInstance().getApplicationContext().getResources().getString(R.string.map_group_other);

        for (GTOnlineMap onlineMap : mOnlineMaps) {
            // Read before the fallback branch can overwrite mGroup; it is only used for named
            // groups.
            String group = onlineMap.mGroup;
            // A null, empty or literal "null" group in any letter case goes to the fallback group,
            // so every map still appears in some group.
            if (onlineMap.mGroup == null || onlineMap.mGroup.equals("")
                    || onlineMap.mGroup.equalsIgnoreCase("null")) {
                if (otherGroupList == null)
                    otherGroupList = new ArrayList<GTOnlineMap>(); //init only if used
                // put into "Other" Group as fallback group to be sure to show all
                onlineMap.mGroup = groupOther; 
                otherGroupList.add(onlineMap);
            } else {
                List<GTOnlineMap> gmaps = map.get(group);
                if (gmaps == null) {
                    // no maps so far for that group, so create a new map list
                    // and save it in our map set; put the group name additionally into 
                    // groups
                    gmaps = new ArrayList<GTOnlineMap>();
                    map.put(group, gmaps);
                    // HashMap keeps no order, so groups records group names in order of first
                    // appearance, and the UI order follows the parsed map order.
                    groups.add(group);
                }
                gmaps.add(onlineMap);
            }
        }
        /// if we have a "Other" group
        if (otherGroupList != null) {
            // add "Other" group as last group
            map.put(groupOther, otherGroupList);
            // The fallback group is appended only when at least one map needed it, and it always
            // comes after every named group.
            groups.add(groupOther);
        }
        setGroupedOnlineMaps(map);
        setGroupNames(groups);

    }

    /**
     * singleton implementation
     * @return instance of the store
     */
    public static SGTOnlineMapStore getInstance() {
        if (mSelf == null) {
            // Construction parses and groups the maps, so this work happens only on the first
            // call.
            mSelf = new SGTOnlineMapStore();
        }
        return mSelf;
    }

    /**
     * get index of onlineMap with matching id
     * 
     * @param aMapId
     * @return index of the matching map, -1 if no match found
     */
    public int getIndexOfId(String aMapId) {
        int result=-1;
        for (int i=0;i<this.getOnlineMaps().size();i++){
            GTOnlineMap gtom = getOnlineMaps().get(i);
            // Linear scan; with duplicate ids the first match wins. A map with a null mId throws
            // NullPointerException.
            if (gtom.mId.equals(aMapId))
                return i;
        }
        return result;
        
    }
    

    /**
     * get onlineMap with matching id
     * 
     * @param aMapId
     * @return gtOnlineMap, Null if no match found
     */
    public GTOnlineMap getOnlineMap(String aMapId) {
        GTOnlineMap result = null;
        for (int i=0;i<this.getOnlineMaps().size();i++){
            GTOnlineMap gtom = getOnlineMaps().get(i);
            if (gtom.mId.equals(aMapId))
                return gtom;
        }
        return result;
    }

    /**
     * @return the tileSources
     */
    public List<GTGenericMapTileSource> getTileSources() {
        return mTileSources;
    }

    /**
     * @param aTileSources the tileSources to set
     */
    public void setTileSources(List<GTGenericMapTileSource> aTileSources) {
        mTileSources = aTileSources;
    }


    /**
     * @return the onlineMaps
     */
    public List<GTOnlineMap> getOnlineMaps() {
        return mOnlineMaps;
    }


    /**
     * @param aOnlineMaps the onlineMaps to set
     */
    public void setOnlineMaps(List<GTOnlineMap> aOnlineMaps) {
        mOnlineMaps = aOnlineMaps;
    }
    
   
    /**
     * @return the groupedOnlineMaps
     */
    public Map<String, List<GTOnlineMap>> getGroupedOnlineMaps() {
        return mGroupedOnlineMaps;
    }

    /**
     * @param aGroupedOnlineMaps the groupedOnlineMaps to set
     */
    public void setGroupedOnlineMaps(Map<String, List<GTOnlineMap>> aGroupedOnlineMaps) {
        mGroupedOnlineMaps = aGroupedOnlineMaps;
    }

    /**
     * @return the groupNames
     */
    public List<String> getGroupNames() {
        return mGroupNames;
    }

    /**
     * @param aGroupNames the groupNames to set
     */
    public void setGroupNames(List<String> aGroupNames) {
        mGroupNames = aGroupNames;
    }

    /**
     * build expected filename for map thumb, depending on screen required
     * 
     * @param aOnlineMap
     * @param aScreentype
     * @return full path name of map thumb image
     */
    public static String getMapthumbFilename(GTOnlineMap aOnlineMap, EGTScreenType 
            aScreentype) {
        String result;
        switch (aScreentype){
        case SCREEN_TYPE_320x480:
            // Only SCREEN_TYPE_320x480 uses the 94 folder; every other screen type uses the 140
            // folder on external storage. For example, id "abc" gives
            // <external storage>/lanvedex7/mapthumb94/abc.png. A null
            // screen type throws NullPointerException at the switch.
            result = Environment.getExternalStorageDirectory() + LOCAL_MAPTHUMB_94_DIR + aOnlineMap.mId + ".png";
            break;
        default:
            result = Environment.getExternalStorageDirectory() + LOCAL_MAPTHUMB_140_DIR + aOnlineMap.mId + ".png";
        }
        return result;
    }

    /**
     * build expected url for map thumb, depending on screen required
     * 
     * @param aOnlineMap
     * @param aScreentype
     * @return full path url of map thumb image
     */    
    public static String getMapthumbUrl(GTOnlineMap aOnlineMap, EGTScreenType 
            aScreentype) {
        String result;
        switch (aScreentype){
        case SCREEN_TYPE_320x480:
            // Same naming rule as the local file, so a downloaded thumb can be saved under
            // getMapthumbFilename.
            result = REMOTE_MAPTHUMB_94_DIR + aOnlineMap.mId + ".png";
            break;
        default:
            result = REMOTE_MAPTHUMB_140_DIR + aOnlineMap.mId + ".png";
        }
        return result;
    }
}
