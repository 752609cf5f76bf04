/*
 * Holds the OSM map view for a map activity, the index of the selected online map, and weak
 * references to map-manager observers. getInstance with an activity builds a new manager on every
 * call and keeps it only weakly. The no-argument getInstance therefore returns the latest manager,
 * or null if none was built or it has been collected. The map index selects an entry of the online
 * map list kept by SGTOnlineMapStore.
 */
package com.lanvedex.outdoornavigation.map;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SGTMapManager {
    private static WeakReference<SGTMapManager> mSelf;
    private List<WeakReference<IGTMapManagerObserver>> mObservers;
    private GTOsmMap mOsmMap;
    /**
     * Stays -1 until setMapIndex or setMapId runs; getMapId and getSelectedOnlineMap need a valid
     * index set first.
     */
    private int mMapIndex = -1;

    public SGTMapManager(AGTGoogleMapActivity aMapActivity) {
        mObservers = new ArrayList<WeakReference<IGTMapManagerObserver>>();
        mOsmMap = new GTOsmMap(GTMain.getInstance(), SGTSettings.getInstance().getMapId(), aMapActivity);
    }
    
    public static SGTMapManager getInstance(AGTGoogleMapActivity aMapActivity) {

        SGTMapManager mapMgr = new SGTMapManager(aMapActivity);
        mSelf = new WeakReference<SGTMapManager>(mapMgr);
        return mapMgr;
    }
    public static SGTMapManager getInstance() {

        return (mSelf != null) ? mSelf.get() : null;
    }

    /**
     * Compares by identity. References whose targets were collected stay in the list.
     */
    public void addObserver(IGTMapManagerObserver aObserver) {
        boolean addable = true;

        Iterator<WeakReference<IGTMapManagerObserver>> it = mObservers.iterator();
        while (it.hasNext()) {
            WeakReference<IGTMapManagerObserver> observerRef = it.next();
            IGTMapManagerObserver observer = observerRef.get();

            if (observer == aObserver) {
                addable = false;
                break;
            }
        }

        if (addable) {
            mObservers.add(new WeakReference<IGTMapManagerObserver>(aObserver));
        }
    }

    public void removeObserver(IGTMapManagerObserver aObserver) {
        Iterator<WeakReference<IGTMapManagerObserver>> it = mObservers.iterator();
        while (it.hasNext()) {
            WeakReference<IGTMapManagerObserver> observerRef = it.next();
            IGTMapManagerObserver observer = observerRef.get();

            if (observer == aObserver) {
                // Removing through the list during iteration is followed at once by break, so the
                // iterator is never advanced afterwards.
                mObservers.remove(observerRef);
                break;
            }
        }
    }

    public void setMapControllerObserver(IGTMapObserver aObserver) {
        if (mOsmMap != null)
            mOsmMap.setObserver(aObserver);
    }

    public void setLongClickObserver(IGTOnLongTouchObserver aObserver) {
        if (mOsmMap != null)
            mOsmMap.setOnLongClickObserver(aObserver);
    }

    public void setMapIndex(int aIndex) {
        mMapIndex = aIndex;
        mOsmMap.setMapIndex(aIndex);
    }

    /**
     * Finds the map by linear search on mId; an unknown id falls back to index 0. Example: with
     * ids a and b, id b gives 1 and id c gives 0.
     */
    public void setMapId(String aId) {
        int mapIndex = 0;

        for (int i = 0; i < getOnlineMaps().size(); i++) {
            GTOnlineMap map = getOnlineMaps().get(i);

            if (map.mId.equals(aId)) {
                mapIndex= i;
                break;
            }
        }

        mMapIndex = mapIndex;
        mOsmMap.setMapIndex(mapIndex);        
    }

    public String getMapId() {
        return getOnlineMaps().get(mMapIndex).mId;
    }

    public IGTMap getMap() {
        return mOsmMap;
    }

    /**
     * Afterwards mOsmMap is null. The two observer setters check for that, but getMap returns null
     * and setMapIndex and setMapId must not be called.
     */
    public void destroy() {
        mOsmMap.destroy();
        mOsmMap = null;
        System.gc();
    }

    public int getMapIndex() {
        return mMapIndex;
    }

    public GTOnlineMap getSelectedOnlineMap() {
        return getOnlineMaps().get(mMapIndex);
    }
    
    private List<GTOnlineMap> getOnlineMaps() {
        return SGTOnlineMapStore.getInstance().getOnlineMaps();
    }
}
