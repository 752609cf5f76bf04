/*
 * Application object that builds the app's shared services once and wires them together.
 * initAtOnce fetches the settings, track, route, trip computer, sensor and location singletons and
 * registers the trip computer, track manager and route manager as observers of the location
 * service. onCreate prepares the storage folders, obtains the LocationManager, publishes the
 * instance for getInstance, initializes, applies the stored language and may hold the screen
 * awake. Other code adds or removes its own observers through this object, can swap the real
 * location service for a fake one while keeping the observer list, and tears everything down
 * through goShutDown.
 */
package com.lanvedex.outdoornavigation;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanvedex.outdoornavigation.common.SGTKeepAliveHandler;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.map.SGTLocationService;
import com.lanvedex.outdoornavigation.map.SGTLocationServiceFake;
import com.lanvedex.outdoornavigation.map.SGTSensorService;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.util.Locale;

public class GTMain extends Application {
	/**
	 * Set in onCreate and null until then, which is why the static helpers check it before use.
	 */
	static private GTMain mSelf = null;
	private static boolean mFakeUsed = false; // true while the fake location service is active
	/**
	 * Guards initAtOnce so the singletons are fetched and the observers registered only once.
	 */
	private boolean mInitialized = false;
	private SGTSettings mSettings = null;
	private static String mDeviceID;
	private SGTLocationService mLocationServ = null;
	private SGTSensorService mSensorServ = null;
	private SGTTrackManager mTrackManager = null;
	private SGTTripComputer mTripComputer = null;
	private LocationManager mLocationManager = null;	
	private SGTRouteManager mRouteManager = null;
	private SGTKeepAliveHandler mKeepAliveHandler = null;
	
	@Override
	public void onCreate() {
		checkSDCard();
		// initialize other private members
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mSelf = this;
		// Must run after the LocationManager is set, because initAtOnce hands it to the location
		// service. It must also run before the language and keep-alive steps, which use mSettings
		// and mKeepAliveHandler created there.
		initAtOnce();
		// set first locale language
		updateLanguage(this,mSettings.getLanguageCode(),mSettings.getCountryCode(this));
		// The screen is held awake only when the settings allow it; prepareShutDown releases it
		// again.
		if (mSettings.isKeepAliveAllowed()) {
			mKeepAliveHandler.lockScreen();
		}
		super.onCreate();
	}

	/**
	 * Once mInitialized is set, later calls return at once, so each observer below is registered a
	 * single time.
	 */
	public void initAtOnce() {
		if (!mInitialized) {
			// get application settings
			mSettings = SGTSettings.getInstance();
			loadLicenseFromFile();
			// initialize other private members
			mTrackManager = SGTTrackManager.getInstance();
			mLocationServ = SGTLocationService.getInstance(mLocationManager);
			mSensorServ = SGTSensorService.getInstance(this);
			mKeepAliveHandler = SGTKeepAliveHandler.getInstance(this);
			// write device display parameter
			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			int w = wm.getDefaultDisplay().getWidth(); 
			int h = wm.getDefaultDisplay().getHeight();
			// Stores the shorter side first and the longer second, so an 800x480 landscape display
			// and a 480x800 portrait one both record (480, 800).
			mSettings.setScreenSize(Math.min(w, h), Math.max(w, h));
			// initialize trip computer
			mTripComputer = SGTTripComputer.getInstance();
			// initialize route manager
			mRouteManager = SGTRouteManager.getInstance();
			// add all observer to observer list
			mLocationServ.addObserver(mTripComputer);
			mLocationServ.addObserver(mTrackManager);
			mLocationServ.addObserver(mRouteManager);
			mInitialized = true;
		}
	}

	/**
	 * Initializes lazily when called before initialization, so the location service exists before
	 * the observer is added.
	 */
	public void addObserverToLMList(IGTLocationObserver aObserver) {
		if (!mInitialized)
			initAtOnce();
		mLocationServ.addObserver(aObserver);
	}

	/**
	 * Same lazy initialization as for location observers, here for the sensor service.
	 */
	public void addObserverToSMList(IGTSensorObserver aObserver) {
		if (!mInitialized)
			initAtOnce();
		mSensorServ.addObserver(aObserver);
	}	

	/**
	 * Does nothing before initialization, since the services do not exist yet.
	 */
	public void removeObserverFromLMList(IGTLocationObserver aObserver) {
		if (mInitialized)
			mLocationServ.removeObserver(aObserver);
	}

	public void removeObserverFromSMList(IGTSensorObserver aObserver) {
		if (mInitialized)
			mSensorServ.removeObserver(aObserver);
	}

	/**
	 * Needs initAtOnce to have run, since every field used here is set there. Services are stopped
	 * before their observers are dropped, and the settings are stored last, after recording and
	 * the trip computer have stopped.
	 */
	public void prepareShutDown() {
		mLocationServ.stop();
		mLocationServ.removeAllObserver();
		mSensorServ.stop();
		mSensorServ.removeAllObserver();
		mTrackManager.forceStopRecording();
		mTripComputer.stop();	
		mKeepAliveHandler.unlockScreen();
		mSettings.storeData();
	}

	public static GTMain getInstance() {
		return (mSelf == null) ? null : mSelf;
	}

	/**
	 * Asks the current location service to re-check its access; before the application exists this
	 * does nothing.
	 */
	public static void updateAccessingLocationAllowed() {
		GTMain gt = GTMain.getInstance();
		if (gt != null)
			gt.mLocationServ.updateAccessing();
	}

	public static String getPhoneID(Context aContext) {
		String code = Settings.Secure.getString(aContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
		// Falls back to a fixed placeholder when the system gives no ID or an empty one, so
		// callers always get a non-empty string.
		if (code == null || code.length() == 0)
			code = "FAKE_PHONE_ID";
		return code;
	}
	
	public static void updateLanguage(Context ctx, String lang, String country)
	{
	    Locale locale;
	    
	    // Example: ("de", "AT") gives de_AT and ("de", "") gives de. An empty language keeps the
	    // current default locale, whatever country is passed.
	    if (!TextUtils.isEmpty(lang)) {
		    if (!TextUtils.isEmpty(country)) {
			    locale = new Locale(lang, country);
		    } else {
			    locale = new Locale(lang);
		    }
	    } else {
	    	locale = Locale.getDefault();
	    }
	    // Both the JVM default and the context's resource configuration are updated, so formatting
	    // and resource lookup use the same locale.
	    Locale.setDefault(locale);
	    
	    Configuration cfg = new Configuration();
	    cfg.locale = locale;
	    ctx.getResources().updateConfiguration(cfg, ctx.getResources().getDisplayMetrics());
	}
	
	public static void goShutDown() {
		GTMain gt = GTMain.getInstance();
		if (gt != null)
			gt.prepareShutDown();		
	}
	
	private void checkSDCard() {
    	String status = Environment.getExternalStorageState();
    	// The folders are created only when external storage is mounted; otherwise none are
    	// created.
    	if (status.equals(Environment.MEDIA_MOUNTED)) {
    		// create the app's base dirs
    		createDirIfNotExist("/lanvedex7");
    		createDirIfNotExist("/lanvedex7/Photos");
    		createDirIfNotExist("/lanvedex7/Routes");
    		createDirIfNotExist("/lanvedex7/Tracks");
    	}
    }	
	
	private void createDirIfNotExist(String aDirName) {
		 // The name is appended to the external storage root, so it needs its leading slash.
		 // mkdirs also creates missing parents; its result is not checked, and a SecurityException
		 // leaves the folder absent without any error being reported.
		 File file = new File(Environment.getExternalStorageDirectory()+aDirName);
         if (!file.exists()) {
             try{
                file.mkdirs();
             }catch(SecurityException se){
             }
         }
	 }
	
	
	private void loadLicenseFromFile() {
	}
	
	/**
	 * Toggles between the real and the fake location service. The current service is stopped, its
	 * observers are copied onto the other service and then removed, and the other service is
	 * started. Returns the new state, which is true when the fake is now active.
	 */
	public boolean changeLocationService() {
		if (!mFakeUsed) {
			SGTLocationServiceFake newservice = SGTLocationServiceFake.getInstance(getAssets());
			// stop prev service
			mLocationServ.stop();
			newservice.addObserverList(mLocationServ.getAllObservers());
			mLocationServ.removeAllObserver();
			mLocationServ = newservice;
			mLocationServ.start();
			mFakeUsed = true;
		}
		else {
			SGTLocationService newservice = SGTLocationService.getInstance(mLocationManager);
			mLocationServ.stop();
			newservice.addObserverList(mLocationServ.getAllObservers());
			mLocationServ.removeAllObserver();
			mLocationServ = newservice;
			mLocationServ.start();
			mFakeUsed = false;
		}
		return mFakeUsed;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Only logs; nothing here reacts to the new configuration.
		Logger.d("-> GTMain - onConfigurationChanged");
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onLowMemory() {
		Logger.d("-> GTMain - onLowMemory");
		super.onLowMemory();
	}
}
