/*
 * Turns raw Android location fixes into smoothed GTLocation updates for registered observers. One
 * inner listener serves the GPS provider and one the network provider. Each keeps its recent fixes
 * that beat the accuracy limit in its own stack, records its provider's status, and calls
 * updateLocation once its stack holds two or more fixes. updateLocation prefers the latest GPS fix
 * and falls back to the latest network fix. It runs the chosen fix through the static three-fix
 * averager for altitude and speed, derives acceleration from the previous result, saves the result
 * to the settings and notifies observers, or else reports expiry or loss. Registration with the
 * LocationManager depends on a settings flag and is tracked by mActualAccessing, so repeated start
 * or updateAccessing calls do not register again while already active.
 */
package com.lanvedex.outdoornavigation.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;

/**
 * Singleton
 * Interpret the Location events based on some algorithms:
 * <ul>
 * <li>Check accuracy</li>
 * <li>Use last 3 positions to give an average value</li>
 * </ul>
 */
public class SGTLocationService {

    /**
     * Fixes whose timestamp is not before this fixed cutoff are reported to observers as expired
     * in updateLocation instead of as locations.
     */
    private static final GregorianCalendar mExpirationDate = new GregorianCalendar(2099, 5, 20);

    // observers
    List<IGTLocationObserver> mObservers = new ArrayList<IGTLocationObserver>();

    /**
     * Accuracy limit in meters. Listeners drop fixes whose accuracy is 25 or worse, and the
     * averager weights each fix by the square of how far its accuracy is below 25.
     */
    private static final int MAX_ACCURACY = 25;
    private static final long GPS_TIME_THRESHOLD = 5000;

    /**
     * difference between the system time and the gps time, set on the first location
     */
    private static Long sysGpsDiff = null;

    /**
     * for full location (provider = "GPS")
     */
    private GTGpsLocationListener mGpsLocationListener;
    /**
     * Last GPS status seen. It is AVAILABLE after an accepted fix, TEMPORARILY_UNAVAILABLE after a
     * rejected one, or whatever onStatusChanged passes. updateLocation uses GPS fixes only while
     * it is AVAILABLE.
     */
    private int mGpsStatus = 0;
    /**
     * for inaccurate location (provider = "network")
     */
    private GTNetLocationListener mNetLocationListener;
    /**
     * Same role as mGpsStatus, for the network provider.
     */
    private int mNetStatus = 0;

    /**
     * Accepted fixes, newest last. Each listener call trims the oldest from the front, so at most
     * five remain afterwards.
     */
    private Stack<Location> mGpsLocations = new Stack<Location>();
    private Stack<Location> mNetLocations = new Stack<Location>();

    private static SGTLocationService mSelf;

    /**
     * True from init until unload, so listeners are neither registered twice nor removed when
     * never added.
     */
    private boolean mActualAccessing = false;

    /*
     * last calculated location
     */
    GTLocation mLastLocation = null;

    /**
     * for saving last data for acceleration calculation
     */
    private long mLastTime;
    /**
     * Speed of the previous reported location, paired with mLastTime. mLastTime stays 0 until the
     * first report, which forces the first acceleration to 0.
     */
    private double mLastSpeed;

    /**
     * Stays null when the object is built through the protected no-argument constructor, which the
     * replay subclass uses implicitly.
     */
    private LocationManager mLocationManager;

    /**
     * to rectify avarage locations
     */
    public static class GTLocationAvg {
        public static enum DataType {
            ALTITUDE,
            SPEED
        };

        /**
         * for altitude mean value calculation
         */
        private static ArrayList<Location> locations = new ArrayList<Location>();

        /**
         * Keeps a sliding window of the three most recent fixes; adding a fourth drops the oldest.
         * The window is static, so it is shared by every instance.
         */
        public static void add(Location loc) {
            locations.add(loc);
            if (locations.size() > 3) {
                locations.remove(0);
            }
        }

        /**
         * Previous averaged altitude. It is null until the first altitude average; after that,
         * each new result is clamped against it.
         */
        private static Double lastAlt = null;

        /**
         * Returns the accuracy-weighted mean of the chosen value over the window, or 0 when the
         * window is empty or no fix contributes. Example: altitudes 100 at accuracy 5 and 110 at
         * accuracy 15 get weights 400 and 100, giving 51000 / 500 = 102. For SPEED, sysGpsDiff
         * must already be set; updateLocation sets it before calling this.
         */
        public static double getAvg(DataType type) {
            double ret = 0;
            long sysTime = System.currentTimeMillis();

            if (locations.size() > 0) {
                double sum = 0;
                double sw = 0;
                double w = 0;
                // weighted average, weight is the square of the accuracy margin
                for (Location l : locations) {
                    switch (type) {
                    case ALTITUDE:
                        if (l.hasAltitude()) {
                            w = (MAX_ACCURACY - l.getAccuracy()) * (MAX_ACCURACY - l.getAccuracy());
                            sum += l.getAltitude() * w;
                            sw += w;
                        }
                        break;
                    case SPEED:
                        // Only speeds from fixes at most 2.5 s old count. Age is measured on the
                        // fix clock by shifting the current system time back by sysGpsDiff.
                        if (l.hasSpeed() && l.getTime() + 2500L >= sysTime - sysGpsDiff) {
                            w = (MAX_ACCURACY - l.getAccuracy()) * (MAX_ACCURACY - l.getAccuracy());
                            sum += l.getSpeed() * w;
                            sw += w;
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (sw > 0d) {
                    ret = sum / sw;

                    if (type == DataType.ALTITUDE) {
                        int m = -1;
                        if (lastAlt != null) {
                            double percent = 2.5;
                            double temp = Math.max(lastAlt, ret) * 0.01;
                            double temp1 = (lastAlt * temp - ret * temp);
                            double temp2 = Math.abs(temp1);
                            double temp3 = (lastAlt * temp + ret * temp) / 2.0;
                            double temp4 = temp2 / temp3;
                            double temp5 = temp4 * 100;
                            // The common factor temp cancels out, so diffPercent is |lastAlt -
                            // ret| divided by the mean of the two, times 100.
                            double diffPercent = temp5;
                            if (lastAlt - ret == 0) {
                                m = 0;
                            } else if (lastAlt - ret < 0) {
                                m = 1;
                            } else {
                                m = -1;
                            }
                            // limit the altitude change to the given percent
                            if (diffPercent > percent) {
                                // A jump over 2.5 % becomes a step of 2.5 % of |lastAlt| in the
                                // jump's direction. Example: lastAlt 100 and average 110 differ by
                                // about 9.5 %, so the result becomes 102.5.
                                ret = lastAlt + Math.abs(lastAlt) * (m * 0.025);
                            }
                        }
                        // Stores the clamped value, so the next call is limited relative to this
                        // result rather than to the raw average.
                        lastAlt = ret;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Network listener; it mirrors the GPS listener but uses its own stack and status field.
     */
    public class GTNetLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location aLocation) {
            // A fix is stored only if it beats the accuracy limit. A worse fix marks this provider
            // temporarily unavailable, so updateLocation ignores its stack until a good fix or a
            // status change arrives.
            if (aLocation.getAccuracy() < MAX_ACCURACY) {
                mNetLocations.add(aLocation);
                mNetStatus = android.location.LocationProvider.AVAILABLE;
                // At least two stored fixes are needed before a location is reported.
                if (mNetLocations.size() > 1) {
                    updateLocation();
                }
            } else {
                mNetStatus = android.location.LocationProvider.TEMPORARILY_UNAVAILABLE;
            }
            // Trimming happens after updateLocation, so the stack may briefly hold six fixes
            // during the call.
            if (mNetLocations.size() > 5) {
                mNetLocations.remove(0);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The provider's own status overrides the status derived from fix accuracy.
            mNetStatus = status;
            if (mNetLocations.size() > 1) {
                updateLocation();
            }
        }

    }

    /**
     * GPS listener with the same accept, report and trim rules as the network listener.
     * updateLocation gives its fixes priority.
     */
    public class GTGpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location aLocation) {
            if (aLocation.getAccuracy() < MAX_ACCURACY) {
                mGpsLocations.add(aLocation);
                mGpsStatus = android.location.LocationProvider.AVAILABLE;
                if (mGpsLocations.size() > 1) {
                    updateLocation();
                }
            } else {
                mGpsStatus = android.location.LocationProvider.TEMPORARILY_UNAVAILABLE;
            }
            if (mGpsLocations.size() > 5) {
                mGpsLocations.remove(0);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            mGpsStatus = status;
            if (mGpsLocations.size() > 1) {
                updateLocation();
            }
        }

    }

    // for listening to the location service
    public void addObserver(IGTLocationObserver aObserver) {
        // Duplicates are detected with equals, so an observer is notified at most once per event.
        if (!mObservers.contains(aObserver)) {
            mObservers.add(aObserver);
        }
    }

    public void removeObserver(IGTLocationObserver aObserver) {
        if (mObservers.contains(aObserver)) {
            mObservers.remove(aObserver);
        }
    }

    public void removeAllObserver() {
        mObservers.clear();
    }

    /**
     * Returns the live list, not a copy; changes made through it change who gets notified.
     */
    public List<IGTLocationObserver> getAllObservers() {
        return mObservers;
    }

    /**
     * Adds without the duplicate check that addObserver performs.
     */
    public void addObserverList(List<IGTLocationObserver> aAllObservers) {
        mObservers.addAll(aAllObservers);
    }

    // singleton

    protected SGTLocationService() {}

    private SGTLocationService(LocationManager aLocationManager) {
        mLocationManager = aLocationManager;
    }

    /**
     * Creates and starts the service on the first call only. Later calls ignore the argument and
     * return the same instance.
     */
    public static SGTLocationService getInstance(LocationManager aLocationManager) {
        if (mSelf == null) {
            mSelf = new SGTLocationService(aLocationManager);
            mSelf.start();
        }
        return mSelf;
    }

    /**
     * Registers listeners only when the settings allow location access and they are not already
     * registered.
     */
    public void start() {
        if (SGTSettings.getInstance().isAccessingLocationAllowed() && !mActualAccessing) {
            init();
            mActualAccessing = true;
        }
    }

    public void stop() {
        if (mActualAccessing) {
            unload();
            mActualAccessing = false;
        }
    }

    private void load() {
        try {
            // Asks for updates at most every 500 ms and 5 m. If the GPS request throws, the
            // network request is still made.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 5.0f, mGpsLocationListener);
        } catch (IllegalArgumentException e) {
            // provider is not available
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 5.0f, mNetLocationListener);
        } catch (IllegalArgumentException e) {
            // provider is not available
        }
    }

    private void unload() {
        mLocationManager.removeUpdates(mGpsLocationListener);
        mLocationManager.removeUpdates(mNetLocationListener);
    }

    private void initListeners() {
        // Creates new listener objects on each init. init runs only while not accessing, so any
        // earlier listeners were already removed by unload or never registered.
        mGpsLocationListener = new GTGpsLocationListener();
        mNetLocationListener = new GTNetLocationListener();
    }

    private void init() {
        initListeners();
        load();
    }

    /**
     * Builds a new GTLocation on every call, so an object already handed to observers is not
     * changed afterwards.
     */
    private void updateLocation() {
        Location loc = null;

        // giving priority to gps data
        if (mGpsStatus == android.location.LocationProvider.AVAILABLE && !mGpsLocations.empty()) {
            loc = mGpsLocations.lastElement();
        }
        // The network fix is used only when GPS supplied none.
        if ((loc == null &&
                mNetStatus == android.location.LocationProvider.AVAILABLE && !mNetLocations.empty())) {
            loc = mNetLocations.lastElement();
        }

        mLastLocation = new GTLocation();
        if (loc != null) {

            // Captured once from the first chosen fix and then shared by all later speed averages.
            if (sysGpsDiff == null) {
                sysGpsDiff = System.currentTimeMillis() - loc.getTime();
            }
            // location expiration date check:
            if ((loc.getTime() < mExpirationDate.getTimeInMillis())) {
                // Added before averaging so the current fix is part of the window.
                GTLocationAvg.add(loc);

                mLastLocation.setAltitude(GTLocationAvg.getAvg(GTLocationAvg.DataType.ALTITUDE));
                mLastLocation.setLatitude(GTLocation.toInt(loc.getLatitude()));
                mLastLocation.setLongitude(GTLocation.toInt(loc.getLongitude()));
                mLastLocation.setTimeStamp(loc.getTime());
                mLastLocation.setSpeed(GTLocationAvg.getAvg(GTLocationAvg.DataType.SPEED));
                mLastLocation.setDirection(loc.getBearing());
                // acceleration calculation
                if (mLastTime == 0) {
                    mLastLocation.setAcceleration(0);
                } else if ((mLastLocation.getTimeStamp() - mLastTime) != 0) {
                    mLastLocation.setAcceleration(1000 * (mLastLocation.getSpeed() - mLastSpeed) /
                            (mLastLocation.getTimeStamp() - mLastTime));
                } else {
                    mLastLocation.setAcceleration(0);
                }
                // Saved after the calculation, so the next call compares against this result.
                mLastTime = mLastLocation.getTimeStamp();
                mLastSpeed = mLastLocation.getSpeed();
                mLastLocation.setValidFlag(true);
                // save last average location to the settings
                SGTSettings.getInstance().setLastLocation(mLastLocation);

                // report to observers
                for (IGTLocationObserver observer : mObservers) {
                    observer.onLocationChanged(mLastLocation);

                }
            } else {
                // Expired fixes are not averaged; the settings flag is set and observers are told
                // instead.
                SGTSettings.getInstance().setTempExpired(true);
                for (IGTLocationObserver observer : mObservers) {
                    observer.onLocationExpired();
                }
            }
        } else /* loc == null*/{
            // Reached when neither provider is AVAILABLE with stored fixes.
            for (IGTLocationObserver observer : mObservers) {
                observer.onLocationLost();
            }
        }
    }

    /**
     * Brings registration in line with the current settings flag: registers when allowed and
     * inactive, unregisters when disallowed and active.
     */
    public void updateAccessing() {
        if (SGTSettings.getInstance().isAccessingLocationAllowed()) {
            if (!mActualAccessing) {
                init();
                mActualAccessing = true;
            }
        } else {
            if (mActualAccessing) {
                unload();
                mActualAccessing = false;
            }
        }
    }
}
