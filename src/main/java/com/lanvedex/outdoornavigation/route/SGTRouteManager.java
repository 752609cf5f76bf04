/*
 * Keeps the route list, whose index 0 is the active route, plus a separately stored selected
 * index, the route mode and the start and end flag positions. Routes come from .gt7 files in the
 * settings' routes folder via load and loadRoute, and new route numbers are found by scanning both
 * that folder and the listed names. Location updates go to the active route's sendWalkingDirection
 * together with the observer list; losing the location tells each observer directly. The list is
 * created lazily by load, getActiveRoute, setActiveRoute or addActiveRoute; addRoute, setActive
 * and isListed use it directly, so one of those must run first.
 */
package com.lanvedex.outdoornavigation.route;

import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton holding the routes, navigation mode and flag positions. It passes
 * location updates on to the active route.
 */
public class SGTRouteManager implements IGTLocationObserver {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static SGTRouteManager mSelf;

    /**
     * Passed to the active route on each location update and notified directly on location loss.
     */
    private List<IGTRouteManagerObserver> mObservers = new ArrayList<IGTRouteManagerObserver>();

    private List<GTRoute> mRoutes;
    /**
     * Null until setMode or setNavigation runs, so isNavigation is false at first.
     */
    private EGTRouteMode mMode;   
    /**
     * Also used by the free-number search, so generated names and the search agree; %03d pads to
     * three digits, e.g. 7 gives "Route 007".
     */
    private static final String ROUTE_NAME_FORMAT = "Route %03d";
    
    public enum EGTRouteMode {
    	ROUTE_MODE_STOPPED,           // none in progress
        ROUTE_MODE_NAVIGATION,        // navigation to destination point is active
        ROUTE_MODE_DRAW_ROUTE,        // draw a route
        ROUTE_MODE_MEASURE            // just measure distances
    }
    
    /**
     * Set from the active route's end points when navigation starts and cleared when it stops or
     * by deleteFlags; setters can also change them directly.
     */
    private GTLatLon mStartFlagPos;
    private GTLatLon mEndFlagPos;

    /**
     * -1 means no selection; any other value indexes mRoutes in getSelectedRoute with no range
     * check.
     */
    private int mSelectedRouteIndex = -1;

    /**
     * Guards adding, replacing and deleting routes and the read in onLocationChanged; setActive,
     * removeActiveRoute and the selection setters do not take it.
     */
    private Object mLock = new Object();

    private boolean mLoaded = false;

    private SGTRouteManager() {
    }

    public static SGTRouteManager getInstance() {
        if (mSelf == null) {
            mSelf = new SGTRouteManager();
        }

        return mSelf;
    }

    public void setMode(EGTRouteMode aMode) {
        mMode = aMode;
    }
    
    public EGTRouteMode getMode() {
    	return mMode;
    }

    public void addRoute(GTRoute aRoute) {
        synchronized (mLock) {
            mRoutes.add(aRoute);
        }
    }

    public List<GTRoute> getRouteList() {
        return mRoutes;
    }

    public GTRoute getActiveRoute() {
        if (mRoutes == null)
            mRoutes = new ArrayList<GTRoute>();
        
        // An empty list gives null; the list is created here if missing, so this getter also
        // initialises it.
        return mRoutes.size() > 0 ? mRoutes.get(0) : null;
    }

    public void setActiveRoute(GTRoute aRoute) {
        synchronized (mLock) {
            if (mRoutes == null)
                mRoutes = new ArrayList<GTRoute>();
            
            // A saved route at index 0 stays in the list; the new route goes before it. A route
            // already listed further on is moved, not listed twice.
            if (mRoutes.size() > 0 && (mRoutes.get(0) == aRoute || !mRoutes.get(0).isSaved()))
                mRoutes.set(0, aRoute);
            else
                mRoutes.add(0, aRoute);
            // e.g. [A saved, B] and setActiveRoute(B): A is saved, so B is inserted giving [B, A,
            // B], and this removes the later B, leaving [B, A].
            mRoutes.subList(1, mRoutes.size()).remove(aRoute);
        }
    }

    public void setActive(int aIndex) {
        // Moves the route at aIndex to the front and shifts the ones before it back by one: [A, B,
        // C] with index 2 gives [C, A, B]. The selected index is left as it is.
        GTRoute route = mRoutes.remove(aIndex);
        mRoutes.add(0, route);
    }
    
    public void addActiveRoute(GTRoute aRoute) {
        synchronized (mLock) {
            if (mRoutes == null)
                mRoutes = new ArrayList<GTRoute>();
            // Always inserts at the front, even if the route is already listed.
            mRoutes.add(0, aRoute);
        }
    }

    public void removeActiveRoute() {
        if (mRoutes != null) {
            // Iterates over a copy because removing from mRoutes while looping over it would throw
            // ConcurrentModificationException; every unsaved route is removed, not just index 0.
            List<GTRoute> routes = new ArrayList<GTRoute>(mRoutes);
            for (GTRoute route : routes) {
                if (!route.isSaved())
                    mRoutes.remove(route);
            }
        }
    }

    public void addObserver(IGTRouteManagerObserver aObserver) {
        mObservers.add(aObserver);
    }

    public void removeObserver(IGTRouteManagerObserver aObserver) {
        mObservers.remove(aObserver);
    }

    @Override
    public void onLocationChanged(GTLocation aLocation) {
        // The lock keeps the list from changing while the active route is read.
        synchronized (mLock) {
            GTRoute route = getActiveRoute();
            if (route != null) {
                route.sendWalkingDirection(aLocation, mObservers);
            }
        }
    }
  
    @Override
    public void onLocationLost() {
        for (IGTRouteManagerObserver observer : mObservers) {
            observer.targetDirectionLost();
        }
    }

	@Override
	public void onLocationExpired() {
	}
	
    /**
     * Returns the lowest i from 1 with no "RouteFile %03d.gt7" in the routes folder, e.g. 3 when
     * 001 and 002 exist; 0 if the folder is not a directory or cannot be listed.
     */
    private int generateNewRouteIDFile() {
        String strlocation = SGTSettings.getInstance().getRoutesFolder();
        File f = new File(strlocation);
        int val = 0;

        if (f.isDirectory()) {

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".gt7");
                }
            };
            
            String[] files = f.list(filter);

            if (files != null) {
                for (int i = 1; i < 1000000; i++) {
                    String strName = String.format("RouteFile %03d", i);

                    String tmp = strName + ".gt7";
                    
                    boolean found = false;
                    
                    for (String actual : files) {
                        if (actual.equals(tmp)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        val = i;
                        break;
                    }
                }
            }
        } 
        
        return val;
    }
    
    
    /**
     * Returns the lowest i from 1 used neither as a "Route %03d" name nor by a "RouteFile %03d.gt7"
     * in the routes folder, so that a new route's file never replaces another's.
     */
    public int generateNewRouteIDList() {
        int result = 0;

        for (int i = 1; i < 1000000; i++) {
            String candidate = String.format(ROUTE_NAME_FORMAT, i);

            // The folder string is joined to the file name with no separator, so getRoutesFolder
            // must end with one, as load also assumes.
            boolean found = new File(String.format("%sRouteFile %03d.gt7", SGTSettings.getInstance().getRoutesFolder(), i)).exists();

            List<GTRoute> routeList = getRouteList();
            if (routeList != null) {
                for (GTRoute route : getRouteList()) {
                    if (candidate.equals(route.getName())) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {                
                result = i;
                break;
            }
        }
        return result;
    }

    public int generateNewRouteID() {
    	int idFile = generateNewRouteIDFile();    	
    	int idList = generateNewRouteIDList();
    	
    	// Takes the larger of the two searches, e.g. a folder scan of 3 and a list search of 2
    	// give 3.
    	return Math.max(idFile, idList);
    }

    public String generateRouteFileName() {
        // Each call repeats the whole search, so a name from generateRouteName and a file name
        // from here match only if the list and folder do not change between the two calls.
        int val = generateNewRouteID();
    
        String filename = String.format("%sRouteFile %03d.gt7", SGTSettings.getInstance().getRoutesFolder(), val);
        return filename;
    }

    public String generateRouteName() {
        return String.format(ROUTE_NAME_FORMAT, generateNewRouteID());
    }

    public boolean loadRoute(String aFileName) {
        // A null from tryLoad is reported as false and nothing is added; a loaded route is
        // appended at the end, so it becomes the active route only if the list was empty.
        GTRoute route = GTRoute.tryLoad(aFileName);
        if (route == null) {
            return false;
        } else {
            addRoute(route);
            return true;
        }
    }

    public void setNavigation(boolean aIsNavigation) {
    	if (aIsNavigation) {
    		mMode = EGTRouteMode.ROUTE_MODE_NAVIGATION;
    		
    		GTRoute activeRoute = getActiveRoute();
    		
    		if (activeRoute != null) {
    			List<GTAddress> data = activeRoute.getData();
    			
    			// With fewer than two points the flags keep their previous values, while the mode
    			// still switches to navigation.
    			if (data != null && data.size() > 1) {
    				mStartFlagPos = data.get(0);
    				mEndFlagPos = data.get(data.size() - 1);
    			}
    		}

    	} else {
    		mMode = EGTRouteMode.ROUTE_MODE_STOPPED;
            mStartFlagPos = null;
            mEndFlagPos = null;
        }
    }
    
    public boolean isNavigation() {
        return mMode == EGTRouteMode.ROUTE_MODE_NAVIGATION;
    }

    public GTLatLon getStartFlag() {
        return mStartFlagPos;
    }

    public GTLatLon getEndFlag() {
        return mEndFlagPos;
    }

    public void setStartFlag(GTLatLon aPos) {
        mStartFlagPos = aPos;
    }

    public void setEndFlag(GTLatLon aPos) {
        mEndFlagPos = aPos;
    }

    public GTRoute getSelectedRoute() {
        return mSelectedRouteIndex == -1 ? null : mRoutes.get(mSelectedRouteIndex);
    }

    public int getSelectedRouteIndex() {
        return mSelectedRouteIndex;
    }

    public void setSelectedRouteIndex(int aSelectedRouteIndex) {
        mSelectedRouteIndex = aSelectedRouteIndex;
    }

    public void deleteSelectedRoute() {
        synchronized (mLock) {
            // Out-of-range selections are ignored. The file is deleted even for routes with unsaved
            // changes, unless another listed route has the same file name. The selection index is
            // left unchanged, unless the last row was deleted: then nothing is selected.
            if (mRoutes != null && mSelectedRouteIndex != -1 && mSelectedRouteIndex < mRoutes.size()) {
                GTRoute route = mRoutes.remove(mSelectedRouteIndex);
                // e.g. three routes with index 2 selected: after removal the size is 2, equal to
                // the index, so the selection is cleared.
                if (mSelectedRouteIndex == mRoutes.size()) {
                    mSelectedRouteIndex = -1;
                }
                // isListed runs after the removal, so the deleted route itself does not count;
                // only another entry with the same file name keeps the file.
                if (route != null && !isListed(route.getFileName())) {
                    new File(route.getFileName()).delete();
                }
            }
        }
    }

    /** True when a listed route has this file name. */
    private boolean isListed(String aFileName) {
        for (GTRoute route : mRoutes)
            if (route.getFileName().equals(aFileName))
                return true;
        return false;
    }

    public void deleteFlags() {
        mStartFlagPos = null;
        mEndFlagPos = null;
    }

    public void load() {
    	
        if (mRoutes == null)
            mRoutes = new ArrayList<GTRoute>();
        
        // The folder is scanned only once per process. Later calls just ensure the list exists,
        // and loaded routes are appended after any already present; files already listed are skipped.
        if (!mLoaded) {
            String strlocation = SGTSettings.getInstance().getRoutesFolder();
            File f = new File(strlocation);

            if (f.isDirectory()) {

                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".gt7");
                    }
                };

                String[] files = f.list(filter);

                if (files != null) {
                    for (String actual : files) {
                        // The full path checked and loaded is the folder plus the file name; files
                        // already listed under that path, or that tryLoad cannot read, are
                        // skipped.
                        GTRoute route = isListed(strlocation + actual) ? null : GTRoute.tryLoad(strlocation + actual);
                        
                        if (route != null) {
                            addRoute(route);
                        }
                    }
                }
            } 

            // Set even when the folder is missing or cannot be listed, so a folder created later
            // is not scanned in this process.
            mLoaded = true;
        }
    }
}
