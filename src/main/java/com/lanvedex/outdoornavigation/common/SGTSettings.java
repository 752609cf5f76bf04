/*
 * Holds the app's user settings and the short-lived state passed between screens in one shared
 * instance, and saves the settings to an XML file in the data folder. The first call to
 * getInstance builds the object: initDefaults fills the tool arrays, then restoreData overwrites
 * every field that settings.xml provides, so values from the file replace the defaults. storeData
 * writes the current fields as one SETTINGS element with a child element per group. Each group is
 * read back by a parse method that starts on the group's start tag and returns at its matching end
 * tag. Secrets stay encrypted in their fields and in the file and are decrypted only in their
 * getters; unit label strings are cached until their unit type changes.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Xml;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.license.EGTLicenseState;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.download.GTMapArea;
import com.lanvedex.outdoornavigation.map.download.SGTMapDownloadManager;
import com.lanvedex.outdoornavigation.speedometer.EGTSpeedValue;
import com.lanvedex.outdoornavigation.speedometer.EGTSpeedometerType;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.triptools.EGTTripToolLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class for project settings and data.
 */
public class SGTSettings {

	/**
	 * Name of the file that restoreData reads and storeData rewrites; getSettingsFileName joins it
	 * to the data folder.
	 */
	private static final String mSettingsFile = "settings.xml";
	
	/**
	 * Only getTripComputerFileName uses this name; the class itself reads and writes only the
	 * settings file.
	 */
	private static final String mTripComputerFileName = "tripcomputer.xml";
	
	/**
	 * Resolved once when the class loads. Every path getter appends to it with no separator of its
	 * own, so the joined paths are well formed only if this string ends with one.
	 */
	private static final String mMyDataPath = SGTUtils.getDataFolder();
	
	/**
	 * The shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static SGTSettings		mSettings			= null;
	
	/**
	 * Key handed to GTSimpleCrypto for the email password, the GPS share token and the Dropbox
	 * secret. Those fields and the file hold only the encrypted text, so values already saved
	 * under one key would no longer decrypt to their original text under another.
	 */
	private static final String mCryptoSeed = "CRYPTO_SEED_PLACEHOLDER";

    /**
     * Default track filter values. resetSettings restores them, and the filter getters return them
     * in place of the working values whenever mTrackFilterSetEnabled is false.
     */
    private static final double 	mConstTrackFilterMaxDist		= 610;
	private static final double 	mConstTrackFilterMinDist		= 30;
	private static final double 	mConstTrackFilterMinAngle		= 15;
	private static final long 		mConstTrackFilterMaxTime		= 30;	
    /**
     * Array sizes for the tool pages. storeData loops up to these counts, and the parsers accept
     * only 1-based ids up to them, so changing a count changes how many entries are written and
     * which saved ids are kept.
     */
    public static final int			mNumberOfTripTools				= 24;
    public static final int			mNumberOfTripToolsForTrackDetails	= 24;
    public static final int			mNumberOfTripToolsForCompass1	= 4;
    public static final int			mNumberOfTripToolsForCompass2	= 2;
    /**
     * Size of mArrSpeedlimitValues. It also bounds the index in the speed limit getter, the setter
     * and parseSpeedometerView.
     */
    public static final int			mNumberOfSpeedlimits			= 4;	
    /**
     * Sentinel stored in mRegKeyForAdvertise when no real key is set. getRegKeyForAdvertise
     * reports it as an empty string, but storeData writes it to the file as it is.
     */
    public static final String		mRegKeyDefault 					= "1234-5678-9abc-defg"; 	// default value for mRegKeyForAdvertise
    
    /**
     * Which tool array a tool picker is editing. The picker sets it with mTempTripToolIndex
     * through storeTripToolDataToTemp, and the temp getter and setter use the pair. With NONE or
     * -1, reads give Tool_Unkown and writes are dropped.
     */
    private EGTToolUsedBy	mTempTripToolUsedBy				= EGTToolUsedBy.TOOL_USED_BY_NONE;
    private int				mTempTripToolIndex 				= -1;
    /**
     * Localized unit labels cached by the getCurrentUnit methods, so a label is looked up in
     * resources only after its unit type changes.
     */
    private String 			mUnitLengthShort 				= "";
    private String 			mUnitLegthLong 					= "";
    private String 			mUnitAltitude 					= "";
    private String 			mUnitSpeed 						= "";
    private String 			mUnitAccel 						= "";
    /**
     * Dirty flags for the label caches. They start true so the first getter call loads the string.
     * The unit setters set them again only on a real change, and resetSettings sets all of them.
     */
    private boolean 		mUnitLengthShortNeedUpdate 		= true;
    private boolean			mUnitLengthLongNeedUpdate 		= true;
    private boolean			mUnitAltitudeNeedUpdate 		= true;
    private boolean 		mUnitSpeedNeedUpdate 			= true;
    private boolean 		mUnitAccelNeedUpdate 			= true;
    /**
     * Kept in step with mScreenWidth and mScreenHeight by setScreenSize; the defaults describe a
     * 320x480 screen until that method is called.
     */
    private EGTScreenType	mScreenType						= EGTScreenType.SCREEN_TYPE_320x480;
    private int				mScreenWidth					= 320;
    private int				mScreenHeight					= 480;
    /**
     * Speed limit slot being edited, passed between screens through the temp setter and getter; -1
     * means none.
     */
    private int				mTempSpeedlimitIndex 			= -1;
    /**
     * Track chosen for the details screen. It is held only in memory and storeData does not write
     * it.
     */
    private GTTrack			mSelTrackForDetails 			= null;
    private boolean			mTrackDetailsReadOnly 			= false;
    /**
     * Screen-to-screen flags that storeData does not write, so each new instance starts with them
     * false.
     */
    private boolean			mTempRoutingSettingsFromMap 	= false;
    private boolean			mTempUpdateSettings 			= false;
    private boolean			mChartExtended 					= false;
    /**
     * Map layer visibility flags. The ones written to MAPLAYERS by storeData come back through
     * parseMapLayers.
     */
    private boolean 		mLayersRoute 					= true;
    private boolean			mLayersMyPois 					= true;
    private boolean			mLayersMyPhotos 				= true;
    private boolean			mLayersTracks 					= true;
    private boolean			mLayersImportedPois 			= true;
    private boolean			mLayersAddressSearchResult 		= true;
    private boolean			mLayersTraffic 					= false;
    private boolean			mLayersWikiPois 				= false;
    private boolean			mLayersRescuePois 				= false;
    private boolean			mLayersWeather 					= false;
    private boolean 		mLayersClouds 					= false;
    private boolean 		mLayersDownloadedMaps 			= false;
	/**
	 * Either a real key or mRegKeyDefault; setRegKeyForAdvertise maps null and the empty string to
	 * the sentinel.
	 */
	private String			mRegKeyForAdvertise				= mRegKeyDefault;
    private boolean 		mTempExpired 					= false;
    private boolean			mPoiDetailsFromMap 				= false;
    /**
     * Set to true by setRouteType whenever the route type actually changes. Only setReplanRoute
     * clears it.
     */
    private boolean 		mReplanRoute 					= false;
    private boolean         followMyLocation                = false;

	/**
	 * Tool type for each slot of each page. initDefaults fills all slots, then restoreData
	 * replaces those listed in the file by their 1-based id.
	 */
	private EGTToolType[	]mArrTripComputers 				= new EGTToolType[mNumberOfTripTools];
	private EGTToolType[		]mArrCompassTools1 				= new EGTToolType[mNumberOfTripToolsForCompass1];
	private EGTToolType[		]mArrCompassTools2 				= new EGTToolType[mNumberOfTripToolsForCompass2];
	private EGTToolType[	]mArrTrackDetTools 				= new EGTToolType[mNumberOfTripToolsForTrackDetails];
	/**
	 * Written as the Layout attribute of TRIP_COMPUTERVIEW and read back through
	 * EGTTripToolLayout.fromString.
	 */
	private EGTTripToolLayout    mTripToolLayout              = EGTTripToolLayout.Layout_3Rows;
	// Unit types
	private EGTUnitType			mUnitTypeLength 				= EGTUnitType.Unit_Type_Imperial;
	/**
	 * Each unit type has its own setter, and a change there marks the matching label cache dirty.
	 * parseUnits assigns them directly, which is harmless because restore runs before any label is
	 * cached.
	 */
	private EGTUnitType			mUnitTypeAltitude 				= EGTUnitType.Unit_Type_Imperial;
	private EGTUnitType			mUnitTypeSpeed 					= EGTUnitType.Unit_Type_Imperial;
	private EGTUnitType			mUnitTypeAccel 					= EGTUnitType.Unit_Type_Imperial;
	/**
	 * Coordinate display format. No label cache depends on it, so its setter only assigns.
	 */
	private EGTLatLonFormat		mUnitTypeCoord 					= EGTLatLonFormat.DM;
	/**
	 * Saved as the Accept attribute of BASIC and read back with Boolean.parseBoolean.
	 */
	private boolean 	mFirstTime 									= true;
	// Expiration time
	private long				mExpirationTime = Long.MAX_VALUE;
	
    /**
     * Chart types for the compass page and the two chart slots. They are saved as attributes of
     * COMPASSPAGE2 and CHARTSVIEW and read back with EGTGraphType.fromString.
     */
    private EGTGraphType		mCompassChartType				= EGTGraphType.Graph_Type_Altitude;
    private EGTGraphType		mCharts1stChartType				= EGTGraphType.Graph_Type_Altitude;
    private EGTGraphType		mCharts2ndChartType				= EGTGraphType.Graph_Type_Speed;
    
    // Speedlimit values.
	private EGTSpeedValue[	]mArrSpeedlimitValues 				= {EGTSpeedValue.Speed_30, EGTSpeedValue.Speed_50, EGTSpeedValue.Speed_90, EGTSpeedValue.Speed_130};
	/**
	 * Saved with mSpeedlimitSelected as attributes of SPEEDOMETERVIEW.
	 */
	private EGTSpeedometerType	mSpeedometerType				= EGTSpeedometerType.SPEEDOMETER_AUTO;
	/**
	 * Index of the chosen speed limit, with -1 for none. Its setter checks no range, so any int
	 * round-trips through the file.
	 */
	private int					mSpeedlimitSelected 			= -1;
   
	/**
	 * Working track filter values. They are saved even while the filter set is disabled, but the
	 * getters expose them only while it is enabled.
	 */
	private double mTrackFilterMaxDist 							= mConstTrackFilterMaxDist;
	private double mTrackFilterMinDist 							= mConstTrackFilterMinDist;
	private double mTrackFilterMinAngle 						= mConstTrackFilterMinAngle;
	private long mTrackFilterMaxTime 							= mConstTrackFilterMaxTime;
	
	private boolean		mAutoTrackingOn							= true; // by default it `true
	private boolean		mTrackFilterSetEnabled					= true;
	
	// routing
	private EGTRouteType	mRouteType							= EGTRouteType.ROUTE_TYPE_PEDESTRIAN;
	
	/**
	 * Starts as an empty GTLocation. parseLocation replaces the whole object, and storeData skips
	 * the LOCATION element only when this is null.
	 */
	private GTLocation mLastLocation 							= new GTLocation();
	/**
	 * Null means no map position is known. storeData then omits latitude, longitude and zoom from
	 * MAP.
	 */
	private GTLatLon mMapCenter								= null;
	private Rect mMapBound								    = null;
	/**
	 * Default map id, used until a MAP element or setMapId supplies another. It is written as the
	 * maptype attribute.
	 */
	private String mMapId									= "Mapnik";
	private float mMapZoom									= 2f;
	/**
	 * Saved as the week attribute of SYSTEM; -1 until a value is set or restored.
	 */
	private int mWeekOfStart                                = -1;

	/**
	 * Written under the language_dialect attribute using getName, and read back with
	 * EGTLicenseState.getState.
	 */
	private EGTLicenseState mLicenseState								= EGTLicenseState.LICENSE_STATE_NOT_ALLOW;

	// accessing location allowed       
    private boolean 			mAccessingLocationAllowed 	    = true;
    // accessing locked screen allowed  
	private boolean 			mLockedScreenAllowed 			= false;
	// keep alive allowed
	private boolean 			mKeepAliveAllowed 				= true;
	// language
	private EGTLanguageType 	mLanguage 						= EGTLanguageType.Language_Type_English;
	/**
	 * Language written to the file. On restore parseSystem copies the saved value into both
	 * mLanguage and this field, so a change made with setNextLanguage reaches mLanguage only when
	 * the file is read again.
	 */
	private EGTLanguageType 	mNextLanguage 					= EGTLanguageType.Language_Type_English;
	// my email address
	private String 				mMyEmailAddress 				= "";
	// my email password
	private String 				mMyEmailPassword 				= "";
	
	/**
	 * GPS share and Dropbox account data, all saved in SYSTEM. The token and the Dropbox secret
	 * hold encrypted text, while the username and the Dropbox key are plain.
	 */
	private String 				mGpsShareUsername 				= "";
	private String 				mGpsShareToken 					= "";
	private boolean			    mGpsShareAskUploadMode          = false;
	private boolean             mGpsShareUploadPrivate          = false;
	private String              mDropBoxKey                     = "";
	private String              mDropBoxSecret                  = "";
	
	/**
	 * Emergency contact details, saved as attributes of the SOS element and cleared by
	 * resetSettings.
	 */
	private String 				mSosPhoneNumber 				= "";
	private String				mSosEmail 						= "";
	private String				mSosMyName 						= "";
	private String				mSosMyPhoneNumber 				= "";
	
	/**
	 * Saved alone in the SHARE element; resetSettings leaves it unchanged.
	 */
	private String				mShareEmailAddress 				= "";
	
	/**
	 * License data saved in SYSTEM as licensekey, licensemail and licenseflag.
	 */
	private String 				mLicenseCode									= "";
	private String 				mLicenseMail									= "";
	private boolean				mLicenseAdded							= false;
	
	/**
	 * Saved as start_counter in SYSTEM and read back with Integer.parseInt.
	 */
	private int 				mCounterForAdv 							= 0;

	/**
	 * Constructor of singleton class.
	 */
	private SGTSettings() {
		// Defaults must be set before restoring. In the reverse order initDefaults would overwrite
		// the tool slots just read from the file.
		initDefaults();
		// A missing or unreadable file leaves the defaults from the field initializers and
		// initDefaults in place.
		restoreData();
	}

	// singleton implementation
	public static SGTSettings getInstance() {
		// The first call builds the instance and so reads settings.xml from disk; every later call
		// returns that same object without touching the file.
		if (null == mSettings)
			mSettings = new SGTSettings(); 
		return mSettings; 
	}

	/**
	 * Initializes settings data with default values.
	 */
	private void initDefaults(){
	   // Initialize Trip Computer list. 
		for (int i = 0; i < mNumberOfTripTools; i++)
		   mArrTripComputers[i] = EGTToolType.getToolTypeByID(i + 5);
	   // Initialize Compass tools for 1st page. 
		for (int i = 0; i < mNumberOfTripToolsForCompass1; i++)
			mArrCompassTools1[i] = EGTToolType.getToolTypeByID(i + 5);
	   // Initialize Compass tools for 2nd page. 
		for (int i = 0; i < mNumberOfTripToolsForCompass2; i++)
			mArrCompassTools2[i] = EGTToolType.getToolTypeByID(i + 5);
	   // Initialize Track Details tool list.
		mArrTrackDetTools[0]   = EGTToolType.Tool_Distance; 
		// The track details slots have a fixed order here. No setter in this class changes them
		// and storeData does not write them, so they always hold these values.
		mArrTrackDetTools[1]   = EGTToolType.Tool_TimeTotal; 
		mArrTrackDetTools[2]   = EGTToolType.Tool_SpeedAvg; 
		mArrTrackDetTools[3]   = EGTToolType.Tool_AltitudeMin; 
		mArrTrackDetTools[4]   = EGTToolType.Tool_AccelMin;
		mArrTrackDetTools[5]   = EGTToolType.Tool_AccelMax; 	
		mArrTrackDetTools[6]   = EGTToolType.Tool_AscElev;
		mArrTrackDetTools[7]   = EGTToolType.Tool_AscRate;
		mArrTrackDetTools[8]   = EGTToolType.Tool_DescElev;
		mArrTrackDetTools[9]   = EGTToolType.Tool_DescRate;
		mArrTrackDetTools[10]  = EGTToolType.Tool_FlatDist;
		mArrTrackDetTools[11]  = EGTToolType.Tool_FlatTime;
		mArrTrackDetTools[12]   = EGTToolType.Tool_AltitudeMax;
		mArrTrackDetTools[13]   = EGTToolType.Tool_SpeedMax;
		mArrTrackDetTools[14]   = EGTToolType.Tool_SpeedMovAvg;
		mArrTrackDetTools[15]   = EGTToolType.Tool_TimeMoving;
		mArrTrackDetTools[16]   = EGTToolType.Tool_Accel0To100;
		mArrTrackDetTools[17]   = EGTToolType.Tool_Accel80To120;
		mArrTrackDetTools[18]   = EGTToolType.Tool_AscDist;
		mArrTrackDetTools[19]   = EGTToolType.Tool_AscTime;
		mArrTrackDetTools[20]   = EGTToolType.Tool_DescDist;
		mArrTrackDetTools[21]   = EGTToolType.Tool_DescTime;
		mArrTrackDetTools[22]   = EGTToolType.Tool_FlatRate;
		mArrTrackDetTools[23]   = EGTToolType.Tool_TimeStopped;
	}
	
	/**
	 * Reset project settings with default values. 
	 */
	public void resetSettings() {
		// Restores the system, unit, tracking, SOS and routing settings only. Tool arrays, map
		// layers, map position, license fields, speedometer values and the share address keep
		// their values, and nothing is saved until storeData runs.
		mAccessingLocationAllowed 		= true;
		mLockedScreenAllowed 			= false; 
		mKeepAliveAllowed 				= true;
		mLanguage 						= EGTLanguageType.Language_Type_English;
		mNextLanguage 					= EGTLanguageType.Language_Type_English;
		mMyEmailAddress 				= "";
		// Stored and reset as plain empty strings; the encrypted getters decrypt whatever is in
		// these fields.
		mMyEmailPassword 				= "";
		mGpsShareUsername 				= "";
		mGpsShareToken 					= "";
		mDropBoxKey                     = "";
		mDropBoxSecret                  = "";
		mUnitTypeLength 				= EGTUnitType.Unit_Type_Imperial;
		mUnitTypeAltitude 				= EGTUnitType.Unit_Type_Imperial;
		mUnitTypeSpeed 					= EGTUnitType.Unit_Type_Imperial;
		mUnitTypeAccel 					= EGTUnitType.Unit_Type_Imperial;			
		mUnitTypeCoord 					= EGTLatLonFormat.DM;
		// Marks every label cache dirty, so the next getCurrentUnit call reloads its string for
		// the restored imperial units.
		mUnitLengthShortNeedUpdate = mUnitLengthLongNeedUpdate = mUnitAltitudeNeedUpdate = mUnitSpeedNeedUpdate = mUnitAccelNeedUpdate = true;
		mAutoTrackingOn					= true;
		mTrackFilterSetEnabled 			= true;
		mTrackFilterMinAngle 			= mConstTrackFilterMinAngle;
		mTrackFilterMinDist 			= mConstTrackFilterMinDist;
		mTrackFilterMaxDist 			= mConstTrackFilterMaxDist;
		mTrackFilterMaxTime 			= mConstTrackFilterMaxTime;		
		mSosPhoneNumber 				= "";
		mSosEmail 						= "";
	    mSosMyName 						= "";
    	mSosMyPhoneNumber 				= "";  
    	mRouteType						= EGTRouteType.ROUTE_TYPE_PEDESTRIAN;
	}
	
	/**
	 * @param aIndex [0, ... , mNumberOfTripTools).
	 * @return The tool type by the given index or ~~Tool_Unkown~~ for incorrect input.
	 */
	public EGTToolType getTripComputerToolType(int aIndex) {
		// Set default value.
		EGTToolType lToolType = EGTToolType.Tool_Unkown; 
		// Any index outside [0, 24) returns Tool_Unkown instead of throwing.
		// getTripToolTypeFromTemp relies on this when the temp index is -1.
		if (aIndex >= 0 && aIndex < mNumberOfTripTools) lToolType = mArrTripComputers[aIndex];
		return lToolType;
	}

	/**
	 * Sets tool type for the given index.
	 * @param aIndex [0, ... , mNumberOfTripTools).
	 * @param aNewType New tool type for the given index.
	 */
	public void setTripComputerToolType(int aIndex, EGTToolType aNewType) {
		// An out-of-range index is ignored without any error, so a write through the temp pair
		// with index -1 changes nothing.
		if (aIndex >= 0 && aIndex < mNumberOfTripTools) mArrTripComputers[aIndex] = aNewType;
	}
	/**
	 * @param aIndex [0, ... , mNumberOfTripToolsForCompass1).
	 * @return The tool type by the given index or ~~Tool_Unkown~~ for incorrect input.
	 */
	public EGTToolType getCompass1ToolType(int aIndex) {
		// Set default value.
		EGTToolType lToolType = EGTToolType.Tool_Unkown; 
		// Valid indexes are 0 to 3 here; for example index 4 returns Tool_Unkown.
		if (aIndex >= 0 && aIndex < mNumberOfTripToolsForCompass1) lToolType = mArrCompassTools1[aIndex];
		return lToolType;
	}

	/**
	 * Sets tool type for the given index.
	 * @param aIndex [0, ... , mNumberOfTripToolsForCompass1).
	 * @param aNewType New tool type for the given index.
	 */
	public void setCompass1ToolType(int aIndex, EGTToolType aNewType) {
		// Writes outside 0 to 3 are ignored.
		if (aIndex >= 0 && aIndex < mNumberOfTripToolsForCompass1) mArrCompassTools1[aIndex] = aNewType;
	}
	
	/**
	 * @param aIndex [0, ... , mNumberOfTripToolsForCompass2).
	 * @return The tool type by the given index or ~~Tool_Unkown~~ for incorrect input.
	 */
	public EGTToolType getCompass2ToolType(int aIndex) {
		// Set default value.
		EGTToolType lToolType = EGTToolType.Tool_Unkown; 
		// Valid indexes are only 0 and 1.
		if (aIndex >= 0 && aIndex < mNumberOfTripToolsForCompass2) lToolType = mArrCompassTools2[aIndex];
		return lToolType;
	}

	/**
	 * Sets tool type for the given index.
	 * @param aIndex [0, ... , mNumberOfTripToolsForCompass2).
	 * @param aNewType New tool type for the given index.
	 */
	public void setCompass2ToolType(int aIndex, EGTToolType aNewType) {
		// Writes outside 0 and 1 are ignored.
		if (aIndex >= 0 && aIndex < mNumberOfTripToolsForCompass2) mArrCompassTools2[aIndex] = aNewType;
	}
	
	/**
	 * @param aIndex [0, ... , mNumberOfTripToolsForTrackDetails).
	 * @return The tool type by the given index or ~~Tool_Unkown~~ for incorrect input.
	 */
	public EGTToolType getTrackDetailsToolType(int aIndex) {
		// Set default value.
		EGTToolType lToolType = EGTToolType.Tool_Unkown; 
		// Bounds check as in the other tool getters; the array itself is filled only by
		// initDefaults.
		if (aIndex >= 0 && aIndex < mNumberOfTripToolsForTrackDetails) lToolType = mArrTrackDetTools[aIndex];
		return lToolType;
	}
	
    public EGTTripToolLayout getTripComputerLayoutType() {
        return mTripToolLayout;
    }

    public void setTripComputerLayoutType(EGTTripToolLayout aType) {
        mTripToolLayout = aType;
    }

	public EGTUnitType getUnitLengthType() {
		return mUnitTypeLength;
	}
	
	public void setUnitLengthType(EGTUnitType aLengthType) {
		// Assigning the same type leaves the cached labels valid; a new type marks both length
		// labels dirty, since both are derived from mUnitTypeLength.
		if (mUnitTypeLength != aLengthType) {
			mUnitTypeLength = aLengthType;
			mUnitLengthShortNeedUpdate = true;
			mUnitLengthLongNeedUpdate = true;
		}
	}
	
	public EGTUnitType getUnitAltitudeType() {
		return mUnitTypeAltitude;
	}
	
	public void setUnitAlitudeType(EGTUnitType aAltType) {
		// Only the altitude label depends on this type, so only its flag is raised.
		if (mUnitTypeAltitude != aAltType) {
			mUnitTypeAltitude = aAltType;
			mUnitAltitudeNeedUpdate = true;
		}
	}

	public EGTUnitType getUnitSpeedType() {
		return mUnitTypeSpeed;
	}
	
	public void setUnitSpeedType(EGTUnitType aSpeedType) {
		// Raises the speed label flag only when the type differs from the current one.
		if (mUnitTypeSpeed != aSpeedType) {
			mUnitTypeSpeed = aSpeedType;
			mUnitSpeedNeedUpdate = true;
		}
	}

	public EGTUnitType getUnitAccelType() {
		return mUnitTypeAccel;
	}
	
	public void setUnitAccelType(EGTUnitType aAccelType) {
		// Raises the acceleration label flag only when the type differs from the current one.
		if (mUnitTypeAccel != aAccelType) {
			mUnitTypeAccel = aAccelType;
			mUnitAccelNeedUpdate = true;
		}
	}
	
	public boolean isFirstTime() {
		return mFirstTime;
	}
	
	public void setFirstTime(boolean aFirstTime){
		mFirstTime = aFirstTime;
	}
	
	public boolean isTempExpired() {
		return mTempExpired;
	}

	public void setTempExpired(boolean aTempExpired) {
		mTempExpired = aTempExpired;
	}

	/**
	 * Long.MAX_VALUE until set or restored; saved as the PassedVal attribute of BASIC.
	 */
	public long getExpirationTime() {
		return mExpirationTime;
	}

	public void setPoiDetailsFromMap(boolean aFromMap){
		mPoiDetailsFromMap	= aFromMap;
	}

	public boolean isPoiDetailsFromMap(){
		return mPoiDetailsFromMap;
	}

    public void setReplanRoute(boolean aReplanRoute) {
        mReplanRoute = aReplanRoute;
    }

    public boolean getReplanRoute() {
        return mReplanRoute;
    }

    public void setExpirationTime(long aExpirationTime) {
		// Stored as given; storeData writes it with Long.toString.
		mExpirationTime = aExpirationTime;
	}

	public EGTLatLonFormat getUnitCoordType() {
		return mUnitTypeCoord;
	}
	
	public void setUnitCoordType(EGTLatLonFormat aCoordType) {
		mUnitTypeCoord = aCoordType;
	}
	
	/**
	 * @return The full file name for settings configuration XML file.
	 */
	public String getSettingsFileName() {
		// Plain concatenation, for example mMyDataPath followed by settings.xml.
		return mMyDataPath + mSettingsFile;
	}
	
	/**
	 * @return The full file name for Trip Computer configuration XML file.
	 */
	public String getTripComputerFileName() {
		return mMyDataPath + mTripComputerFileName;
	}
	
	/**
	 * @return The path for all tracks.
	 */
	public String getTracksFolder() {
		// The folder getters add a trailing slash, so callers can append a file name directly.
		return mMyDataPath + "Tracks/";
	}
	
	/**
	 * @return The path for all routes.
	 */
	public String getRoutesFolder() {
		return mMyDataPath + "Routes/";
	}
	
	/**
	 * @return The path for all photos.
	 */
	public String getPhotosFolder() {
		return mMyDataPath + "Photos/";
	}

	public void setCompassChartType(EGTGraphType aChartType) {
		mCompassChartType = aChartType;
	}
    public EGTGraphType getCompassChartType() {
    	return mCompassChartType;
    }
	public void setCharts1stChartType(EGTGraphType aChartType) {
		mCharts1stChartType = aChartType;
	}
    public EGTGraphType getCharts1stChartType() {
    	return mCharts1stChartType;
    }
	public void setCharts2ndChartType(EGTGraphType aChartType) {
		mCharts2ndChartType = aChartType;
	}
    public EGTGraphType getCharts2ndChartType() {
    	return mCharts2ndChartType;
    }

	/**
	 * Indexes 0 to 3 return the stored value; any other index returns Speed_30 instead of
	 * throwing.
	 */
	public EGTSpeedValue getSpeedlimitValue(int aIndex) {
		// Set default value.
		EGTSpeedValue lSpeedValue = EGTSpeedValue.Speed_30; 
		if (aIndex >= 0 && aIndex < mNumberOfSpeedlimits) lSpeedValue = mArrSpeedlimitValues[aIndex];
		return lSpeedValue;
	}

	public void setSpeedlimitValue(int aIndex, EGTSpeedValue aNewValue) {
		// Out-of-range indexes are ignored, which also covers a temp index left at -1.
		if (aIndex >= 0 && aIndex < mNumberOfSpeedlimits) mArrSpeedlimitValues[aIndex] = aNewValue;
	}
    public EGTSpeedometerType getSpeedometerType() {
    	return mSpeedometerType;
    }

    public void setSpeedometerType(EGTSpeedometerType aSpeedometerType) {
    	mSpeedometerType = aSpeedometerType;
    }
    public int getSpeedlimitSelected() {
    	return mSpeedlimitSelected;
    }

    public void setSpeedlimitSelected(int aSpeedlimitSelected) {
    	mSpeedlimitSelected = aSpeedlimitSelected;
    }
    
    public String getSosPhoneNumber() {
    	return mSosPhoneNumber;
    }

    public void setSosPhoneNumber(String aSosPhoneNumber) {
    	mSosPhoneNumber = aSosPhoneNumber;
    }
    
    public String getShareEmailAddress() {
    	return mShareEmailAddress;
    }

    public void setShareEmailAddress(String aShareEmailAddress) {
    	mShareEmailAddress = aShareEmailAddress;
    }

    public String getSosMyName() {
    	return mSosMyName;
    }

    public void setSosMyName(String aSosMyName) {
    	mSosMyName = aSosMyName;
    }
    
    
    public String getSosMyPhoneNumber() {
    	return mSosMyPhoneNumber;
    }

    public void setSosMyPhoneNumber(String aSosMyPhoneNumber) {
    	mSosMyPhoneNumber = aSosMyPhoneNumber;
    }

	public boolean isAccessingLocationAllowed() {
		return mAccessingLocationAllowed;
	}
	public void setAccessingLocationAllowed(boolean aAccessingLocationAllowed) {
		mAccessingLocationAllowed = aAccessingLocationAllowed;
	}
	public boolean isLockedScreenAllowed() {
		return mLockedScreenAllowed;
	}
	public void setLockedScreenAllowed(boolean aLockedScreenAllowed) {
		mLockedScreenAllowed = aLockedScreenAllowed;
	}
	public boolean isKeepAliveAllowed() {
		return mKeepAliveAllowed;
	}
	public void setKeepAliveAllowed(boolean aKeepAliveAllowed) {
		mKeepAliveAllowed = aKeepAliveAllowed;
	}
	/**
	 * Derived from mLanguage, the language loaded at start-up, not from mNextLanguage.
	 */
	public String getLanguageCode() {
		return EGTLanguageType.getLanguageCode(mLanguage);
	}	
	public String getCountryCode(Context aContext) {
		// Country code for the current language; resolving it needs a Context.
		return EGTLanguageType.getCountryCode(mLanguage, aContext);
	}
	public EGTLanguageType getLanguage() {
		return mLanguage;
	}
	public void setLanguage(EGTLanguageType aLanguage) {
		mLanguage = aLanguage;
	}
	public EGTLanguageType getNextLanguage() {
		return mNextLanguage;
	}
	public void setNextLanguage(EGTLanguageType aNextLanguage) {
		mNextLanguage = aNextLanguage;
	}
	public String getMyEmailAddress() {
		return mMyEmailAddress;
	}
	public void setMyEmailAddress(String aMyEmailAddress) {
		mMyEmailAddress = aMyEmailAddress;
	}
	
	/**
	 * Decrypts the stored ciphertext. Any exception is swallowed and an empty string is returned,
	 * so callers cannot tell a failure from an empty password.
	 */
	public String getMyEmailPassword() {
		String pwd = "";
		try {
			pwd = GTSimpleCrypto.decrypt(mCryptoSeed,  mMyEmailPassword);
		} catch (Exception e) {	}
		
		return pwd;
	}
	
	public void setMyEmailPassword(String aMyEmailPassword) {
		try {
			// Only the encrypted form is kept. If encryption throws, the field becomes empty, so
			// the previous password is lost rather than kept.
			mMyEmailPassword = GTSimpleCrypto.encrypt(mCryptoSeed, aMyEmailPassword);
		} catch (Exception e) {
			mMyEmailPassword = ""; 
		}
	}
	
	public String getGpsShareUsername() {
		return mGpsShareUsername;
	}
	
	public void setGpsShareUsername(String aGpsShareUsername) {
		mGpsShareUsername = aGpsShareUsername;
	}
	
	public String getGpsShareToken() {
		String pwd = "";
		try {
			// Same decrypt-or-empty pattern as the email password, but the failure's stack trace
			// is printed.
			pwd = GTSimpleCrypto.decrypt(mCryptoSeed, mGpsShareToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pwd;
	}
	
	public void setGpsShareToken(String aGpsShareToken) {
		try {
			// The token is kept encrypted and is written to the file in that form.
			mGpsShareToken = GTSimpleCrypto.encrypt(mCryptoSeed, aGpsShareToken);
		} catch (Exception e) {
			mGpsShareToken = ""; 
		}
	}

	public String getDropBoxKey() {
		return mDropBoxKey;
	}

	public void setDropBoxKey(String aDropBoxKey) {
		mDropBoxKey = aDropBoxKey;
	}

	public String getDropBoxSecret() {
		String pwd = "";
		try {
			// The secret is decrypted on every call; a failure yields an empty string.
			pwd = GTSimpleCrypto.decrypt(mCryptoSeed,  mDropBoxSecret);
		} catch (Exception e) {	}
		
		return pwd;
	}

	public void setDropBoxSecret(String aDropBoxSecret) {
		try {
			// If encryption fails, the stored secret is cleared rather than kept.
			mDropBoxSecret = GTSimpleCrypto.encrypt(mCryptoSeed, aDropBoxSecret);
		} catch (Exception e) {
			mDropBoxSecret = ""; 
		}
	}
	
	public boolean isGpsShareAskUploadMode() {
		return mGpsShareAskUploadMode;
	}
	
	public void setGpsShareAskUploadMode(boolean aAsk) {
		mGpsShareAskUploadMode = aAsk;
	}
	
	public boolean isGpsShareUploadPrivate() {
		return mGpsShareUploadPrivate;
	}
	
	public void setGpsShareUploadPrivate(boolean aPrivate) {
		mGpsShareUploadPrivate = aPrivate;
	}
	
	public boolean getAutoTrackOn() {
		return mAutoTrackingOn;
	}

	public void setAutoTrackOn(boolean aValue) {
		mAutoTrackingOn = aValue;
	}
	
	public boolean getTrackFilterSetEnabled() {
		return mTrackFilterSetEnabled;
	}

	public void setTrackFilterSetEnabled(boolean aValue) {
		mTrackFilterSetEnabled = aValue;
	}

	public double getTrackFilterMinDist() {
		// When the filter set is disabled, the constant default is returned. For example, with
		// mTrackFilterMinDist at 50 and the set disabled, this returns 30.
		return mTrackFilterSetEnabled ? mTrackFilterMinDist : mConstTrackFilterMinDist;
	}

	public void setTrackFilterMinDist(double aValue) {
		this.mTrackFilterMinDist = aValue;
	}

	public double getTrackFilterMaxDist() {
		// Same switch as getTrackFilterMinDist: with the set disabled it returns the default 610,
		// whatever value was set.
		return mTrackFilterSetEnabled ? mTrackFilterMaxDist : mConstTrackFilterMaxDist;
	}

	public void setTrackFilterMaxDist(double aValue) {
		this.mTrackFilterMaxDist = aValue;
	}

	public double getTrackFilterMinAngle() {
		// Falls back to the default angle of 15 when the filter set is disabled.
		return mTrackFilterSetEnabled ? mTrackFilterMinAngle : mConstTrackFilterMinAngle;
	}

	public void setTrackFilterMinAngle(double aValue) {
		this.mTrackFilterMinAngle = aValue;
	}

	public long getTrackFilterMaxTime() {
		// Falls back to the default time of 30 when the filter set is disabled.
		return mTrackFilterSetEnabled ? mTrackFilterMaxTime : mConstTrackFilterMaxTime;
	}

	public void setTrackFilterMaxTime(long aValue) {
		this.mTrackFilterMaxTime = aValue;
	}
	
	public void setRouteType(EGTRouteType aRouteType) {
		// A route type change requests a replan. Setting the same type leaves mReplanRoute as it
		// was, so an earlier request is not cleared here.
		if(aRouteType != mRouteType)
			mReplanRoute = true;

		mRouteType = aRouteType;
	}	
	
	public EGTRouteType getRouteType() {
		return mRouteType;
	}	

	// Map id, zoom level etc.
	public void setMapId(String aMapId) {
		mMapId = aMapId;
	}
	public String getMapId() {
		return mMapId;
	}
	public GTLatLon getMapCenter() {
		return mMapCenter;
	}
	public void setMapCenter(GTLatLon aMapCenter) {
		// The log line reads the coordinates first, so aMapCenter must not be null; a null here
		// throws before the field is assigned.
		Logger.d("-> setMapCenter()");
		Logger.d("   aMapCenter: " + aMapCenter.getLatitudeD() + ", " + aMapCenter.getLongitudeD());
		mMapCenter = aMapCenter; 
	}
	public float getMapZoom() {
		return mMapZoom;
	}
	public void setMapZoom(float aMapZoom) {
		mMapZoom = aMapZoom;
	}
	public Rect getMapBound() {
		return mMapBound;
	}
	public void setMapBound(Rect aMapBound) {
		mMapBound = aMapBound;
	}
    public String getSosEmail() {
    	return mSosEmail;
    }

    public void setSosEmail(String aSosEmail) {
    	mSosEmail = aSosEmail;
    }
	/**
	 * @return The advertise registration key, or an empty string if the default key is set.
	 */
    public String getRegKeyForAdvertise() {
    	// Hides the sentinel. A stored default key reads as an empty string, and any other key is
    	// returned as it is.
    	return mRegKeyDefault.equals(mRegKeyForAdvertise) ? "" : mRegKeyForAdvertise;
    }
	/**
	 * Sets the advertise registration key.
	 * If new value is null or an empty string, the default key is set.
	 * @param aKey
	 */
	public void setRegKeyForAdvertise(String aKey) {
		// Null and the empty string both map to the sentinel, so a cleared key always reads back
		// as an empty string.
		if ((aKey == null) || "".equals(aKey)) {
			mRegKeyForAdvertise = mRegKeyDefault;
		} else {
			mRegKeyForAdvertise = aKey;
		}
	}
	/**
	 * @return The last location.
	 */
	public GTLocation getLastLocation() {
		return mLastLocation;
	}

	/**
	 * @param aLastLocation 		The last location.
	 */
	public void setLastLocation(GTLocation aLastLocation) {
		// Replaces the shared object itself. Passing null makes storeData leave out the LOCATION
		// element.
		this.mLastLocation = aLastLocation;
	}
	/**
	 * @return The license code.
	 */
	public String getLicenseCode(){
		return mLicenseCode;
	}	
	/**
	 * @param aLicense 		The license code.
	 */
	public void setLicenseCode(String aLicense){
		this.mLicenseCode = aLicense;
	}
	/**
	 * @param aMail 		The license e-mail.
	 */
	public void setLicenseMail(String aMail){
		this.mLicenseMail = aMail;
	}

	/**
	 * @return The license e-mail.
	 */
	public String getLicenseMail(){
		return mLicenseMail;
	}
	
	public boolean getLicenseFlag(){
		return mLicenseAdded;
	}	
	public void setLicenseFlag(boolean aFlag){
		this.mLicenseAdded = aFlag;
	}
	
	public int getLastStartOfWeek(){
		return mWeekOfStart;
	}
	public void setLastStartOfWeek(int aWeek){
		mWeekOfStart = aWeek;
	}

	/**
	 * Written under the language_dialect attribute of SYSTEM by storeData.
	 */
	public EGTLicenseState getLicenseState(){return mLicenseState; }
	public void setLicenseState(EGTLicenseState aState){ mLicenseState = aState;}
	
	public int getCounterForAdvertise(){
		return mCounterForAdv;
	}	
	
	public void setCounterForAdvertise(int aValue){
		mCounterForAdv = aValue;
	}

	public void storeTripToolDataToTemp(EGTToolUsedBy aUsedBy, int aIndex) {
		// Remembers which page and slot a tool picker is editing. The temp getter and setter then
		// dispatch on this pair.
		mTempTripToolIndex = aIndex;
		mTempTripToolUsedBy = aUsedBy;
	}
	
	public EGTToolUsedBy getTripToolUsedByFromTemp() {
		return mTempTripToolUsedBy;
	}

	public EGTToolType getTripToolTypeFromTemp() {
		EGTToolType lToolType;
		// Only the trip computer and the two compass pages are handled. Any other user, including
		// NONE, yields Tool_Unkown, and the per-array getters bounds-check the index.
		switch (mTempTripToolUsedBy) {
			case TOOL_USED_BY_TRIP_COMPUTER:
				lToolType = getTripComputerToolType(mTempTripToolIndex);
				break;
			case TOOL_USED_BY_COMPASS_PAGE1:
				lToolType = getCompass1ToolType(mTempTripToolIndex);
				break;
			case TOOL_USED_BY_COMPASS_PAGE2:
				lToolType = getCompass2ToolType(mTempTripToolIndex);
				break;
			default:
				lToolType = EGTToolType.Tool_Unkown;
		}
		return lToolType;
	}

	public void setTripToolTypeThroughTemp(EGTToolType aNewType) {
		// Mirrors getTripToolTypeFromTemp. For an unhandled user the write is dropped, and an
		// out-of-range index is ignored by the setter called.
		switch (mTempTripToolUsedBy) {
			case TOOL_USED_BY_TRIP_COMPUTER:
				setTripComputerToolType(mTempTripToolIndex, aNewType);
				break;
			case TOOL_USED_BY_COMPASS_PAGE1:
				setCompass1ToolType(mTempTripToolIndex, aNewType);
				break;
			case TOOL_USED_BY_COMPASS_PAGE2:
				setCompass2ToolType(mTempTripToolIndex, aNewType);
				break;
			default:
		}
	}	

	public EGTScreenType getScreenType() {
		return mScreenType;
	}
	
	public void setScreenSize(int aWidth, int aHeight) {
		// The raw size is always stored, even when no screen type matches.
		mScreenWidth = aWidth;
		mScreenHeight = aHeight;
		// The match is exact and orientation-sensitive. For example 480x800 gives
		// SCREEN_TYPE_480x800, while 800x480 falls through to SCREEN_TYPE_UNKNOWN.
		if ((aWidth == 320) && (aHeight == 480)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_320x480;
		} else if ((aWidth == 480) && (aHeight == 800)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_480x800;
		} else if ((aWidth == 480) && (aHeight == 854)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_480x854;
		} else if ((aWidth == 540) && (aHeight == 960)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_540x960;
		} else if ((aWidth == 600) && (aHeight == 1024)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_600x1024;
		} else if ((aWidth == 600) && (aHeight == 976)) {
			mScreenType = EGTScreenType.SCREEN_TYPE_600x976;
		} else {
			// Any size not listed above, such as 720x1280, maps to SCREEN_TYPE_UNKNOWN.
			mScreenType = EGTScreenType.SCREEN_TYPE_UNKNOWN;
		}
	}
			
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setSpeedlimitIndexToTemp(int aIndex) {
		mTempSpeedlimitIndex = aIndex;
	}
	
	public int getSpeedlimitIndexFromTemp() {
		return mTempSpeedlimitIndex;
	}	

	public void setSelTrackForDetails(GTTrack aTrack) {
		mSelTrackForDetails = aTrack;
	}
	
	public GTTrack getSelTrackForDetails() {
		return mSelTrackForDetails; 
	}
	
	public void setTrackDetailsReadOnly(boolean aTrackDetailsReadOnly) {
		mTrackDetailsReadOnly = aTrackDetailsReadOnly;
	}

	public boolean isTrackDetailsReadOnly() {
		return mTrackDetailsReadOnly;
	}

	public boolean isTempRoutingSettingsFromMap() {
		return mTempRoutingSettingsFromMap;
	}

	public void setTempRoutingSettingsFromMap(boolean aTempRoutingSettingsFromMap) {
		mTempRoutingSettingsFromMap = aTempRoutingSettingsFromMap;
	}	

	public boolean isTempUpdateSettings() {
		return mTempUpdateSettings;
	}

	public void setTempUpdateSettings(boolean aTempUpdateSettings) {
		mTempUpdateSettings = aTempUpdateSettings;
	}	

	public boolean getChartExtended() {
		return mChartExtended;
	}
	
	public void setChartExtended(boolean aExtended) {
		mChartExtended = aExtended;
	}

	public boolean isLayersRoute() {
		return mLayersRoute;
	}

	public void setLayersRoute(boolean aLayersRoute) {
		this.mLayersRoute = aLayersRoute;
	}

	public boolean isLayersMyPois() {
		return mLayersMyPois;
	}
	
	public boolean isLayersWikiPois() {
		return mLayersWikiPois;
	}
	
	public boolean isLayersRescuePois() {
		return mLayersRescuePois;
	}
	
	public void setLayersMyPois(boolean aLayersMyPois) {
		this.mLayersMyPois = aLayersMyPois;
	}
	
	public void setLayersWikiPois(boolean aLayersWikiPois) {
		this.mLayersWikiPois = aLayersWikiPois;
	}
	
	public void setLayersRescuePois(boolean aLayersRescuePois) {
		this.mLayersRescuePois = aLayersRescuePois;
	}
	
    public boolean isLayersMyPhotos() {
		return mLayersMyPhotos;
	}

	public void setLayersMyPhotos(boolean aLayersMyPhotos) {
		this.mLayersMyPhotos = aLayersMyPhotos;
	}

	public boolean isLayersTracks() {
		return mLayersTracks;
	}

	public void setLayersTracks(boolean aLayersTracks) {
		this.mLayersTracks = aLayersTracks;
	}

	public boolean isLayersImportedPois() {
		return mLayersImportedPois;
	}

	public void setLayersImportedPois(boolean aLayersImportedPois) {
		this.mLayersImportedPois = aLayersImportedPois;
	}

	public boolean isLayersAddressSearchResult() {
		return mLayersAddressSearchResult;
	}

	public void setLayersAddressSearchResult(boolean aLayersAddressSearchResult) {
		this.mLayersAddressSearchResult = aLayersAddressSearchResult;
	}

	public boolean isLayersTraffic() {
		return mLayersTraffic;
	}

	public void setLayersTraffic(boolean aLayersTraffic) {
		this.mLayersTraffic = aLayersTraffic;
	}

	public boolean isLayersWeather() {
		return mLayersWeather;
	}

	public void setLayersWeather(boolean aLayersWeather) {
		this.mLayersWeather = aLayersWeather;
	}
	public boolean isLayersClouds(){
		return mLayersClouds;
	}
	public void setLayersClouds(boolean aLayersClouds){
		this.mLayersClouds = aLayersClouds;
	}

	public boolean isLayersDownloadedMaps(){
		return mLayersDownloadedMaps;
	}
	public void setLayersDownloadedMaps(boolean aLayersDownloadedMaps){
		this.mLayersDownloadedMaps = aLayersDownloadedMaps;
	}

	/**
	 * Lazy cache: resources are read only while the dirty flag is set, then the result is kept
	 * until a length type change raises the flag again.
	 */
	public String getCurrentUnitLengthShort(Context aContext) {
		if (mUnitLengthShortNeedUpdate) {
			Resources res = aContext.getResources(); 
			// A type with no case here caches an empty string, and that empty label stays until
			// the type changes.
			switch (mUnitTypeLength) {
			case Unit_Type_Metric:
				mUnitLengthShort = res.getString(R.string.Unit_Metric_Short_Length);
				break;
			case Unit_Type_Imperial:
				mUnitLengthShort = res.getString(R.string.Unit_Imperial_Short_Length);
				break;
			case Unit_Type_Nautical:
				mUnitLengthShort = res.getString(R.string.Unit_Nautical_Short_Length);
				break;
			default:
				mUnitLengthShort = "";
			}
			mUnitLengthShortNeedUpdate = false;
		}
		return mUnitLengthShort;
	}

	public String getCurrentUnitLengthLong(Context aContext) {
		// Uses its own flag, separate from the short label, so each label is reloaded once after a
		// length change.
		if (mUnitLengthLongNeedUpdate) {
			Resources res = aContext.getResources(); 
			switch (mUnitTypeLength) {
			case Unit_Type_Metric:
				mUnitLegthLong = res.getString(R.string.Unit_Metric_Long_Length);
				break;
			case Unit_Type_Imperial:
				mUnitLegthLong = res.getString(R.string.Unit_Imperial_Long_Length);
				break;
			case Unit_Type_Nautical:
				mUnitLegthLong = res.getString(R.string.Unit_Nautical_Long_Length);
				break;
			default:
				mUnitLegthLong = "";
			}
			mUnitLengthLongNeedUpdate = false;
		}
		return mUnitLegthLong;
	}

	/**
	 * Altitude labels reuse the short length strings, so metric altitude shows the same unit text
	 * as a metric short length.
	 */
	public String getCurrentUnitAltitude(Context aContext) {
		if (mUnitAltitudeNeedUpdate) {
			Resources res = aContext.getResources(); 
			switch (mUnitTypeAltitude) {
			case Unit_Type_Metric:
				mUnitAltitude = res.getString(R.string.Unit_Metric_Short_Length);
				break;
			case Unit_Type_Imperial:
				mUnitAltitude = res.getString(R.string.Unit_Imperial_Short_Length);
				break;
			case Unit_Type_Nautical:
				mUnitAltitude = res.getString(R.string.Unit_Nautical_Short_Length);
				break;
			default:
				mUnitAltitude = "";
			}
			mUnitAltitudeNeedUpdate = false;
		}
		return mUnitAltitude;
	}

	public String getCurrentUnitSpeed(Context aContext) {
		if (mUnitSpeedNeedUpdate) {
			Resources res = aContext.getResources(); 
			switch (mUnitTypeSpeed) {
			case Unit_Type_Metric:
				mUnitSpeed = res.getString(R.string.Unit_Metric_Speed);
				break;
			case Unit_Type_Imperial:
				mUnitSpeed = res.getString(R.string.Unit_Imperial_Speed);
				break;
			case Unit_Type_Nautical:
				mUnitSpeed = res.getString(R.string.Unit_Nautical_Speed);
				break;
			default:
				mUnitSpeed = "";
			}
			mUnitSpeedNeedUpdate = false;
		}
		return mUnitSpeed;
	}

	/**
	 * Cached like the other labels; both imperial and nautical acceleration resolve to the
	 * imperial string.
	 */
	public String getCurrentUnistAccel(Context aContext) {
		if (mUnitAccelNeedUpdate) {
			Resources res = aContext.getResources(); 
			switch (mUnitTypeAccel) {
			case Unit_Type_Metric:
				mUnitAccel = res.getString(R.string.Unit_Metric_Acceleration);
				break;
			case Unit_Type_Imperial:
				mUnitAccel = res.getString(R.string.Unit_Imperial_Acceleration);
				break;
			case Unit_Type_Nautical:
				mUnitAccel = res.getString(R.string.Unit_Imperial_Acceleration);
				break;
			default:
				mUnitAccel = "";
			}
			mUnitAccelNeedUpdate = false;
		}
		return mUnitAccel;
	}
	
    /**
     * Restore settings data from persistent storage.
     */
    private void restoreData() {
        // Kept outside the try so the finally block can close it, whichever step fails.
        FileInputStream inStream = null;
		try {
			// On a first run the file does not exist; the resulting FileNotFoundException is
			// caught below and all defaults stay.
			inStream = new FileInputStream(getSettingsFileName());
			
	        XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
			// The file is read as UTF-8, the encoding storeData writes.
			xpp.setInput(inStream, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					// parseMain is entered on the SETTINGS start tag and reads on to the end of
					// the document, so the groups are parsed inside that one call.
					if ("SETTINGS".compareTo(xpp.getName()) == 0) {
						parseMain(xpp);
					}
					break;
				}
				}
				eventType = xpp.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing finished or failed.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
 }
 
    /**
     * Store settings data to persistent storage.
     */
    public void storeData() {    

    	Logger.d("-> SGTSettings.storeData()");    	
    	
		BufferedOutputStream lOutStream = null;
		try {
			// createNewFile only ensures the file exists. FileOutputStream then truncates it, so
			// each call rewrites the whole file from the current fields.
			File lFile = new File(getSettingsFileName());
			lFile.createNewFile();
			lOutStream = new BufferedOutputStream(new FileOutputStream(lFile));
	        // The serializer writes through the buffer, and the buffered bytes reach the file only
	        // when the stream is flushed or closed in the finally block.
	        XmlSerializer serializer = Xml.newSerializer();
	        serializer.setOutput(lOutStream, "UTF-8");
    		// The UTF-8 declaration matches the encoding restoreData passes to the parser.
    		serializer.startDocument("UTF-8", true);
    		serializer.startTag("", "SETTINGS");
    			// Begin basic settings.
          		serializer.startTag("", "BASIC");
          			// mFirstTime is saved under the Accept name and mExpirationTime under
          			// PassedVal; parseMain reads back the same two names.
          			serializer.attribute("", "Accept", Boolean.toString(mFirstTime));
          			serializer.attribute("", "PassedVal",Long.toString(mExpirationTime));
          		serializer.endTag("", "BASIC");
    			// End basic settings.
    			// Begin advertise registration code
  		      	serializer.startTag("", "ADVREGCODE");
  		      	// The raw field is written, so the sentinel key is saved as it is and restored as
  		      	// it is.
  		      	serializer.attribute("","key", mRegKeyForAdvertise);
  		      	serializer.endTag("", "ADVREGCODE");
    			
    			// Begin Trip Computer tool types of 1st page.
          		serializer.startTag("", "TRIP_COMPUTERVIEW");
          			// mTripToolLayout is saved as its toString form and read back by
          			// parseTripComputerView with EGTTripToolLayout.fromString.
          			serializer.attribute("", "Layout", mTripToolLayout.toString());
          			for (int i = 0; i < mNumberOfTripTools; i++) {
          				serializer.startTag("", "TRIPTOOLTYPE");
          					// Ids are 1-based. Slot 0 is written as id 1, and parseTripToolType
          					// subtracts one again on restore.
          					serializer.attribute("", "id", String.format("%d", i + 1));
	          				// The tool type goes into the element text rather than an attribute;
	          				// the parser reads it from the TEXT event between the tags.
	          				serializer.text(mArrTripComputers[i].toString());
          				serializer.endTag("", "TRIPTOOLTYPE");
          			}
          		serializer.endTag("", "TRIP_COMPUTERVIEW");
          		// End Trip Computer tool types of 1st page.

          		// Begin Compass tool types of 1st page.
          		serializer.startTag("", "COMPASSPAGE1");
          			for (int i = 0; i < mNumberOfTripToolsForCompass1; i++) {
          				serializer.startTag("", "TRIPTOOLTYPE");
          					serializer.attribute("", "id", String.format("%d", i + 1));
	          				serializer.text(mArrCompassTools1[i].toString());
          				serializer.endTag("", "TRIPTOOLTYPE");
          			}
          		serializer.endTag("", "COMPASSPAGE1");
          		// End Compass tool types of 1st page.
          		
          		// Begin Compass tool types of 2nd page.
          		serializer.startTag("", "COMPASSPAGE2");
          	        // The compass chart type rides on the page 2 element, and parseCompass2 reads
          	        // it from the same start tag.
          	        serializer.attribute("", "chart_type", mCompassChartType.toString());          	        
          			for (int i = 0; i < mNumberOfTripToolsForCompass2; i++) {
          				serializer.startTag("", "TRIPTOOLTYPE");
          					serializer.attribute("", "id", String.format("%d", i + 1));
	          				serializer.text(mArrCompassTools2[i].toString());
          				serializer.endTag("", "TRIPTOOLTYPE");
          			}
          		serializer.endTag("", "COMPASSPAGE2");
          		// End Compass tool types of 2nd page.
          		
          		// Begin charts view.
          		serializer.startTag("", "CHARTSVIEW");
          	        serializer.attribute("", "first_chart_type", mCharts1stChartType.toString());          	        
          	        serializer.attribute("", "second_chart_type", mCharts2ndChartType.toString());          	        
          		serializer.endTag("", "CHARTSVIEW");
          		// End charts view.

          		// Begin system settings.
          		serializer.startTag("", "SYSTEM");
                    // Holds the system, account and license fields in one element; parseSystem
                    // reads them back by name, in any order.
                    serializer.attribute("", "week", Integer.toString(mWeekOfStart));
            		serializer.attribute("", "accessinglocationallowed", Boolean.toString(mAccessingLocationAllowed));
            	    serializer.attribute("", "lockedscreenallowed", Boolean.toString(mLockedScreenAllowed));
            	    serializer.attribute("", "keepaliveallowed", Boolean.toString(mKeepAliveAllowed));
            		// mNextLanguage is saved, not mLanguage, so a pending language choice becomes
            		// the active language on the next restore.
            		serializer.attribute("", "language", mNextLanguage.toString());
            		// The license state, not a language value, is saved under this attribute name;
            		// parseSystem reads it back with EGTLicenseState.getState.
            		serializer.attribute("", "language_dialect", mLicenseState.getName());
            		serializer.attribute("", "myemailaddress", mMyEmailAddress);
            		// The field already holds ciphertext, so the password never appears in plain
            		// form in the file.
            		serializer.attribute("", "myemailpassword", mMyEmailPassword);
            		serializer.attribute("", "licenseflag", Boolean.toString(mLicenseAdded));
            		serializer.attribute("", "licensekey", mLicenseCode);
            		serializer.attribute("", "licensemail", mLicenseMail);
            		serializer.attribute("", "start_counter", Integer.toString(mCounterForAdv));
            		serializer.attribute("", "gpsshareusername", mGpsShareUsername);
            		serializer.attribute("", "gpssharetoken", mGpsShareToken);
            		serializer.attribute("", "gpsshareask", Boolean.toString(mGpsShareAskUploadMode));
            		serializer.attribute("", "gpsshareprivate", Boolean.toString(mGpsShareUploadPrivate));
            		serializer.attribute("", "dropboxkey", mDropBoxKey);
            		serializer.attribute("", "dropboxsecret", mDropBoxSecret);
                serializer.endTag("", "SYSTEM");
                // End system settings.
          		// Begin units settings.
          		serializer.startTag("", "UNITS");
            		serializer.attribute("", "length", mUnitTypeLength.toString());
          	    	serializer.attribute("", "altitude", mUnitTypeAltitude.toString());
          	    	serializer.attribute("", "speed", mUnitTypeSpeed.toString());
          	    	serializer.attribute("", "accel", mUnitTypeAccel.toString());
          	    	serializer.attribute("", "latlon", mUnitTypeCoord.toString());
          	    serializer.endTag("", "UNITS");
          	    // End units settings.
          	    // Begin tracking settings.
          	    serializer.startTag("", "TRACK");
          	    	serializer.attribute("", "autorec", Boolean.toString(mAutoTrackingOn));
          	  
          	    	serializer.attribute("", "enable", Boolean.toString(mTrackFilterSetEnabled));
          	    	// The working values are written even when the filter set is disabled, so
          	    	// disabling and re-enabling keeps the user's numbers.
          	    	serializer.attribute("", "mindist", Double.toString(mTrackFilterMinDist));
          	    	serializer.attribute("", "maxdist", Double.toString(mTrackFilterMaxDist));
          	    	serializer.attribute("", "minangle", Double.toString(mTrackFilterMinAngle));
          	    	serializer.attribute("", "maxtime", Long.toString(mTrackFilterMaxTime));
          	    serializer.endTag("", "TRACK");
          	    // End tracking settings.            	

          		// Begin sos settings.
          		serializer.startTag("", "SOS");
	            	serializer.attribute("", "sosphonenumber", mSosPhoneNumber);
    	          	serializer.attribute("", "sosemail", mSosEmail);    
    	          	serializer.attribute("", "sosmyname", mSosMyName);    
    	          	serializer.attribute("", "sosmyphonenumber", mSosMyPhoneNumber);    	          	
          		serializer.endTag("", "SOS");
          		// End sos settings.
          		//Begin routing settings
          		serializer.startTag("", "ROUTING");
          			serializer.attribute("", "routetype", mRouteType.toString());
  	            serializer.endTag("", "ROUTING");
  	            //End routing settings
          		// Begin map settings.
          		serializer.startTag("", "MAP");
          			serializer.attribute("", "maptype", mMapId);
          			// Without a center none of the three position attributes are written, so the
          			// zoom is saved only together with a center.
          			if (mMapCenter != null) {
         				serializer.attribute("", "latitude", Double.toString(mMapCenter.getLatitudeD()));
         				serializer.attribute("", "longitude", Double.toString(mMapCenter.getLongitudeD()));
         	          	// The float zoom is rounded to an int, for example 12.6 is saved as 13 and
         	          	// restored as 13.0.
         	          	serializer.attribute("", "zoomlevel", Integer.toString(Math.round(mMapZoom)));
          			}
          		serializer.endTag("", "MAP");
          		// End map settings.
          		
          		// Begin map download areas settings.
          		List<GTMapArea> mapAreaList = SGTMapDownloadManager.getInstance().getMapAreaList();
          		if (mapAreaList != null) {
          			for (GTMapArea mapArea : mapAreaList) {
              		serializer.startTag("", "MAPDOWNLOAD");
              			serializer.attribute("", "maptype", mapArea.getMapId());
              			serializer.attribute("", "top", Double.toString(mapArea.getTop()));
              			serializer.attribute("", "bottom", Double.toString(mapArea.getBottom()));
              			serializer.attribute("", "left", Double.toString(mapArea.getLeft()));
              			serializer.attribute("", "right", Double.toString(mapArea.getRight()));
              			serializer.attribute("", "minzoom", Integer.toString(mapArea.getMinZoom()));
              			serializer.attribute("", "maxzoom", Integer.toString(mapArea.getMaxZoom()));
              			serializer.attribute("", "quality", Integer.toString(mapArea.getQuality()));
              			serializer.attribute("", "createdtime", Long.toString(mapArea.getCreatedTime()));
              			// The downloaded flag decides which optional attributes follow, and
              			// parseMapDownload reads whatever is present.
              			boolean isDownloaded = mapArea.isDownloaded();
              			serializer.attribute("", "downloaded", Boolean.toString(isDownloaded));
              			// The first zoom, x and y are saved only for areas that are not fully
              			// downloaded.
              			if (!isDownloaded) {
                  			serializer.attribute("", "firstzoom", Integer.toString(mapArea.getFirstZoom()));
                  			serializer.attribute("", "firstx", Integer.toString(mapArea.getFirstX()));
                  			serializer.attribute("", "firsty", Integer.toString(mapArea.getFirstY()));
              			}
              			serializer.attribute("", "downloadedtiles", Integer.toString(mapArea.getDownloaded()));
              			serializer.attribute("", "maxtiles", Long.toString(mapArea.getMax()));
              			serializer.attribute("", "downloadedsize", Long.toString(mapArea.getDownloadedSize()));
              			// Finished areas store their finish time; unfinished ones store the
              			// refreshing flag instead.
              			if (mapArea.isDownloaded()) {
                  			serializer.attribute("", "finishedtime", Long.toString(mapArea.getDownloadFinishedTime()));              				
              			} else {
                  			serializer.attribute("", "refreshing", Boolean.toString(mapArea.isRefreshing()));              				
              			}
              			// Name and description are left out when null, so on restore their setters
              			// are not called and the area keeps GTMapArea's own defaults.
              			if (mapArea.getName() != null) {
                  			serializer.attribute("", "name", mapArea.getName());              				
              			}
              			if (mapArea.getDescription() != null) {
                  			serializer.attribute("", "description", mapArea.getDescription());              				
              			}
              		serializer.endTag("", "MAPDOWNLOAD");
          			}
          		}
          		// End map download areas settings.
          		
          		// Begin speedometer settings.
          		serializer.startTag("", "SPEEDOMETERVIEW");
          			serializer.attribute("", "speedometertype", mSpeedometerType.toString());
          			serializer.attribute("", "speedlimitselected", Integer.toString(mSpeedlimitSelected));
          			// In each SPEEDLIMITVALUE the value attribute holds the 1-based slot and the
          			// text holds the speed value. For example slot 0 is written as value 1 with
          			// text Speed_30 by default.
          			for (int i = 0; i < mNumberOfSpeedlimits; i++) {
          				serializer.startTag("", "SPEEDLIMITVALUE");
          					serializer.attribute("", "value", String.format("%d", i + 1));
	          				serializer.text(mArrSpeedlimitValues[i].toString());
          				serializer.endTag("", "SPEEDLIMITVALUE");
          			}
          		serializer.endTag("", "SPEEDOMETERVIEW");
          		// End speedometer settings.

          		// Begin share settings
          		serializer.startTag("", "SHARE");
	            	serializer.attribute("", "shareemailaddress", mShareEmailAddress);
          		serializer.endTag("", "SHARE");
          		// End share settings
          		
          		// Begin last location.
          		GTLocation lLastLocation = mLastLocation;
          		// Copied to a local so the null check and the reads below use the same object.
          		if (lLastLocation != null) {
	          		serializer.startTag("", "LOCATION");
	          			serializer.attribute("", "latitude", Double.toString(lLastLocation.getLatitudeD()));
	          			serializer.attribute("", "longitude", Double.toString(lLastLocation.getLongitudeD()));
	          			serializer.attribute("", "altitude", Double.toString(lLastLocation.getAltitude()));
	          			serializer.attribute("", "speed", Double.toString(lLastLocation.getSpeed()));
	          			serializer.attribute("", "timestamp", Long.toString(lLastLocation.getTimeStamp()));
	          			serializer.attribute("", "acceleration", Double.toString(lLastLocation.getAcceleration()));
	          			serializer.attribute("", "direction",Double.toString(lLastLocation.getDirection()));
	          		serializer.endTag("", "LOCATION");
          		}
          		// End last location.

	          	serializer.startTag("", "MAPLAYERS");
	          		serializer.attribute("", "addresssearchresult", Boolean.toString(mLayersAddressSearchResult));
	          		serializer.attribute("", "importedpois", Boolean.toString(mLayersImportedPois));
	          		serializer.attribute("", "myphotos", Boolean.toString(mLayersMyPhotos));
	          		serializer.attribute("", "mypois", Boolean.toString(mLayersMyPois));	          		
	          		serializer.attribute("", "wikipois", Boolean.toString(mLayersWikiPois));	
	          		serializer.attribute("", "route", Boolean.toString(mLayersRoute));
	          		serializer.attribute("", "tracks", Boolean.toString(mLayersTracks));
	          		serializer.attribute("", "traffic", Boolean.toString(mLayersTraffic));
	          		serializer.attribute("", "weather", Boolean.toString(mLayersWeather));
	          		serializer.attribute("", "clouds",  Boolean.toString(mLayersClouds));
	          		serializer.attribute("", "downloadedmaps",  Boolean.toString(mLayersDownloadedMaps));
	          	serializer.endTag("", "MAPLAYERS");
    		serializer.endTag("", "SETTINGS");
    		serializer.endDocument();
		} catch (IllegalArgumentException e) {
			Logger.d("   " + e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Logger.d("   " + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.d("   " + e.toString());
			e.printStackTrace();
		} finally {
			// Closing flushes the buffered XML to disk; without it the tail of the document could
			// be lost.
			if (lOutStream != null) {
				try {
					lOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		Logger.d("<- SGTSettings.storeData()");    	

    }
    
	/**
	 * Parse xml file for settings, which should be already opened by XmlPullParser.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseMain(XmlPullParser aXpp)
		throws XmlPullParserException, IOException {
		// Starts on the SETTINGS start tag, which matches none of the names below, and walks every
		// later event to the end of the document, handing each known group tag to its parser.
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// Each group parser consumes events up to its own end tag, so after it returns the
       			// next call below moves past that element.
       			if ("TRIP_COMPUTERVIEW".compareTo(aXpp.getName()) == 0) {
       				parseTripComputerView(aXpp);
       			} else if ("BASIC".compareTo(aXpp.getName()) == 0) {
       				// BASIC has no children, so its attributes are read here. A malformed
       				// PassedVal throws NumberFormatException out of parsing.
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("Accept".compareTo(aXpp.getAttributeName(i)) == 0) {
           					mFirstTime = Boolean.parseBoolean(aXpp.getAttributeValue(i));
           				} else if ("PassedVal".compareTo(aXpp.getAttributeName(i)) == 0) {
           					mExpirationTime = Long.parseLong(aXpp.getAttributeValue(i));
           				}
       				}
       			} else if ("COMPASSPAGE1".compareTo(aXpp.getName()) == 0) {
       				parseCompass1(aXpp);
       			} else if ("COMPASSPAGE2".compareTo(aXpp.getName()) == 0) {
       				parseCompass2(aXpp);
       			} else if ("CHARTSVIEW".compareTo(aXpp.getName()) == 0) {
       				parseCharts(aXpp);
       			} else if ("SPEEDOMETERVIEW".compareTo(aXpp.getName()) == 0) {
       				parseSpeedometerView(aXpp);
       			} else if ("SYSTEM".compareTo(aXpp.getName()) == 0) {
       				parseSystem(aXpp);
       			} else if ("UNITS".compareTo(aXpp.getName()) == 0) {
       				parseUnits(aXpp);
       			} else if ("TRACK".compareTo(aXpp.getName()) == 0) {
       				parseTracks(aXpp);
       			} else if ("ROUTING".compareTo(aXpp.getName()) == 0) {
           			parseRouting(aXpp);
       			} else if ("MAP".compareTo(aXpp.getName()) == 0) {
           			parseMap(aXpp);
       			} else if ("MAPDOWNLOAD".compareTo(aXpp.getName()) == 0) {
           			parseMapDownload(aXpp);
       			} else if ("SOS".compareTo(aXpp.getName()) == 0) {
       				parseSos(aXpp);
       			} else if ("SHARE".compareTo(aXpp.getName()) == 0) {
       				parseShare(aXpp);
       			} else if ("ADVREGCODE".compareTo(aXpp.getName()) == 0) {
       				// The key is stored without the null or empty mapping of
       				// setRegKeyForAdvertise; a saved sentinel comes back as the sentinel.
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("key".compareTo(aXpp.getAttributeName(i)) == 0) {
           					mRegKeyForAdvertise = aXpp.getAttributeValue(i);
           				}
       				}
       			} else if ("LOCATION".compareTo(aXpp.getName()) == 0) {
       				parseLocation(aXpp);
       			} else if ("MAPLAYERS".compareTo(aXpp.getName()) == 0) {
       				parseMapLayers(aXpp);
       			}
				break;
			}
			}
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			} else {
				eventType = aXpp.next();
			}
		}
	}

	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseTripComputerView(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		// Entered on the TRIP_COMPUTERVIEW start tag. The first pass reads Layout, and later
		// TRIPTOOLTYPE children are each handed to parseTripToolType.
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("TRIP_COMPUTERVIEW".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("Layout".compareTo(aXpp.getAttributeName(i)) == 0) {
           					mTripToolLayout = EGTTripToolLayout.fromString(aXpp.getAttributeValue(i));
           				}  					
       				}
       			} else if ("TRIPTOOLTYPE".compareTo(aXpp.getName()) == 0) {
       				parseTripToolType(aXpp, EGTToolUsedBy.TOOL_USED_BY_TRIP_COMPUTER);
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			// Ends at the page's own end tag, so elements after the page are left for
       			// parseMain.
       			if ("TRIP_COMPUTERVIEW".compareTo(aXpp.getName()) == 0) {
       				return;
         		}
			}
			}
			eventType = aXpp.next();
		}
	}
	
	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseCompass1(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		// Page 1 has no attributes of its own, so only the TRIPTOOLTYPE children are handled.
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("TRIPTOOLTYPE".compareTo(aXpp.getName()) == 0) {
       				parseTripToolType(aXpp, EGTToolUsedBy.TOOL_USED_BY_COMPASS_PAGE1);
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("COMPASSPAGE1".compareTo(aXpp.getName()) == 0) {
       				return;
         		}
			}
			}
			eventType = aXpp.next();
		}
	}

	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseCompass2(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// The chart type sits on the page element itself, and the tool children follow it.
       			if ("COMPASSPAGE2".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("chart_type".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mCompassChartType = EGTGraphType.fromString(aXpp.getAttributeValue(i));
           				}  					
       				}
       			} else if ("TRIPTOOLTYPE".compareTo(aXpp.getName()) == 0) {
       				parseTripToolType(aXpp, EGTToolUsedBy.TOOL_USED_BY_COMPASS_PAGE2);
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("COMPASSPAGE2".compareTo(aXpp.getName()) == 0) {
       				return;
          		}
			}
			}
			eventType = aXpp.next();
		}
	}	

	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseCharts(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// Both chart types come from attributes of this element; unknown attributes are
       			// skipped.
       			if ("CHARTSVIEW".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("first_chart_type".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mCharts1stChartType = EGTGraphType.fromString(aXpp.getAttributeValue(i));
           				} else if ("second_chart_type".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mCharts2ndChartType = EGTGraphType.fromString(aXpp.getAttributeValue(i));
           				} 
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("CHARTSVIEW".compareTo(aXpp.getName()) == 0) {
       				return;
          		}
			}
			}
			eventType = aXpp.next();
		}
	}	
	
	
	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseTracks(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		// Entered on the TRACK start tag; all filter values are attributes, so one pass over them
		// fills every field.
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("TRACK".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
	       				 if ("autorec".compareTo(aXpp.getAttributeName(i)) == 0) {
	    	       				// Lower-cased before the comparison, so TRUE and True count as
	    	       				// true and any other text counts as false.
	    	       				String val = aXpp.getAttributeValue(i).toLowerCase();
	    	       				if ("true".compareTo(val) == 0) {
	    	       					mAutoTrackingOn = true;
	    	       				} else {
	    	       					mAutoTrackingOn = false;
	    	       				}
	       				 } 
	       				 else if ("enable".compareTo(aXpp.getAttributeName(i)) == 0) {
    	       				String val = aXpp.getAttributeValue(i).toLowerCase();
    	       				if ("true".compareTo(val) == 0) {
    	       					mTrackFilterSetEnabled = true;
    	       				} else {
    	       					mTrackFilterSetEnabled = false;
    	       				}
       				 	}
	       				else if ("mindist".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// Double.parseDouble throws NumberFormatException on malformed text,
	       					// and that exception leaves the parse.
	       					Double tmp = Double.parseDouble(aXpp.getAttributeValue(i));
	       					if (tmp == null) {
	       						mTrackFilterMinDist = 0;
	       					} else {
	       						mTrackFilterMinDist = tmp;
	       					}
	       				} else if ("maxdist".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					Double tmp = Double.parseDouble(aXpp.getAttributeValue(i));
	       					if (tmp == null) {
	       						mTrackFilterMaxDist = 0;
	       					} else {
	       						mTrackFilterMaxDist = tmp;
	       					}
	       				} else if ("minangle".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					Double tmp = Double.parseDouble(aXpp.getAttributeValue(i));
	       					if (tmp == null) {
	       						mTrackFilterMinAngle = 0;
	       					} else {
	       						mTrackFilterMinAngle = tmp;
	       					}
	       				} else if ("maxtime".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// maxtime is parsed as a long, matching the Long.toString used when
	       					// saving.
	       					Long tmp = Long.parseLong(aXpp.getAttributeValue(i));
	       					if (tmp == null) {
	       						mTrackFilterMaxTime = 0;
	       					} else {
	       						mTrackFilterMaxTime = tmp;
	       					}
	       				}
           			}
    			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("TRACK".compareTo(aXpp.getName()) == 0) {
       				return;
          		}
			}
			}
			eventType = aXpp.next();
		}
	}	
	
	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseTripToolType(XmlPullParser aXpp, EGTToolUsedBy aArrayType)
			throws XmlPullParserException, IOException {
		// Picks the target array and its size from the page the element belongs to, so one routine
		// serves all three pages.
		EGTToolType[] arrCurrent;
		int maxindex;
		switch (aArrayType) {
			case TOOL_USED_BY_TRIP_COMPUTER: {
				arrCurrent = mArrTripComputers;
				maxindex = mNumberOfTripTools;
				break;
			}
			case TOOL_USED_BY_COMPASS_PAGE1: {
				arrCurrent = mArrCompassTools1;
				maxindex = mNumberOfTripToolsForCompass1;
				break;
			}
			case TOOL_USED_BY_COMPASS_PAGE2: {
				arrCurrent = mArrCompassTools2;
				maxindex = mNumberOfTripToolsForCompass2;
				break;
			}
			default:
				// For any other user the method returns at once without consuming events, and the
				// caller's loop moves on.
				return;		
		}
		int eventType = aXpp.getEventType();
		// Stays -1 until an id attribute is read; the TEXT handler then ignores text that arrives
		// without a valid id.
		int lastindex = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("TRIPTOOLTYPE".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("id".compareTo(aXpp.getAttributeName(i)) == 0) {
       						lastindex = Integer.parseInt(aXpp.getAttributeValue(i));
       					}  					
       				}
       			}
				break;
			}
			case XmlPullParser.END_TAG: {
       			if ("TRIPTOOLTYPE".compareTo(aXpp.getName()) == 0) {
       				return;
          		}
				break;
			}
			case XmlPullParser.TEXT: {
       			// The 1-based id is checked, then turned into a slot. For example id 3 writes slot
       			// 2, while id 0 or id 25 on the trip computer page is ignored.
       			if ((lastindex > 0) && (lastindex <= maxindex)) {
       				lastindex--;
       				// The text is converted with EGTToolType.fromString, so the saved form must
       				// match what toString wrote.
       				arrCurrent[lastindex] = EGTToolType.fromString(aXpp.getText());
       			}
			}
			}
			eventType = aXpp.next();
		}
	}

	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseUnits(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		// Unit types are assigned without raising the label flags. Restore runs in the
		// constructor, before any label is cached, so the flags are still true then.
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("UNITS".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("length".compareTo(aXpp.getAttributeName(i)) == 0) {
   	       					mUnitTypeLength = EGTUnitType.fromString(aXpp.getAttributeValue(i));
           				} else if ("altitude".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			mUnitTypeAltitude = EGTUnitType.fromString(aXpp.getAttributeValue(i));
          				} else if ("speed".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			mUnitTypeSpeed = EGTUnitType.fromString(aXpp.getAttributeValue(i));
           				} else if ("accel".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			mUnitTypeAccel = EGTUnitType.fromString(aXpp.getAttributeValue(i));
        	       		} else if ("latlon".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			mUnitTypeCoord = EGTLatLonFormat.fromString(aXpp.getAttributeValue(i));
           				}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("UNITS".compareTo(aXpp.getName()) == 0) {
       				return;
         		}
			}
			}
			eventType = aXpp.next();
		}
	}

	/**
	 * Parse the part of xml file.
	 * @param aXpp		The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseSpeedometerView(XmlPullParser aXpp)
			throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("SPEEDOMETERVIEW".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("speedometertype".compareTo(aXpp.getAttributeName(i)) == 0) {
   	       					mSpeedometerType = EGTSpeedometerType.fromString(aXpp.getAttributeValue(i));
           				} else if ("speedlimitselected".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			// Taken as saved, with no range check, including -1 for no selection.
        	       			mSpeedlimitSelected = Integer.parseInt(aXpp.getAttributeValue(i));
          				}
       				}
       			} else if ("SPEEDLIMITVALUE".compareTo(aXpp.getName()) == 0) {
        			// Each SPEEDLIMITVALUE is read in a nested loop to its closing tag, with a
        			// fresh slot index for every element.
        			int lastindex = -1;
        			// Read until the closing SPEEDLIMITVALUE tag.
        			while (eventType != XmlPullParser.END_TAG || "SPEEDLIMITVALUE".compareTo(aXpp.getName()) != 0) {
        				switch (eventType) {
        				case XmlPullParser.START_TAG: {
        					if ("SPEEDLIMITVALUE".compareTo(aXpp.getName()) == 0) {
        	       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
        	       					if ("value".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       						lastindex = Integer.parseInt(aXpp.getAttributeValue(i));
        	       					}  					
        	       				}
        	       			}
                			break;
        				}
        				case XmlPullParser.TEXT: {
        	       			// The 1-based value attribute maps to slots 0 to 3; for example value
        	       			// 4 writes slot 3, and value 5 is ignored.
        	       			if ((lastindex > 0) && (lastindex <= mNumberOfSpeedlimits)) {
        	       				lastindex--;
        	       				mArrSpeedlimitValues[lastindex] = EGTSpeedValue.fromString(aXpp.getText());
        	       			}
        				}
        				}
        				eventType = aXpp.next();
        			} 
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("SPEEDOMETERVIEW".compareTo(aXpp.getName()) == 0) {
       				return;
         		}
			}
			}
			eventType = aXpp.next();
		}
	}

	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseRouting(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// The route type is assigned directly, so restoring does not set mReplanRoute the
       			// way setRouteType does.
       			if ("ROUTING".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("routetype".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mRouteType =  EGTRouteType.fromString(aXpp.getAttributeValue(i));
       					}
   					}
   				}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("ROUTING".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}	
	
	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseMap(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("MAP".compareTo(aXpp.getName()) == 0) {
       				// A center object is created only if a coordinate attribute is present.
       				// Otherwise the center is set to null, so the next save leaves out the
       				// position again.
       				mMapCenter = (aXpp.getAttributeValue(null, "latitude") != null || aXpp.getAttributeValue(null, "longitude") != null) ? new GTLatLon() : null;
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("maptype".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mMapId = aXpp.getAttributeValue(i);
       					} else if ("latitude".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mMapCenter.setLatitude(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("longitude".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mMapCenter.setLongitude(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("zoomlevel".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						// The zoom was saved as a whole number, so it is parsed as an int and
	   						// widened to float.
	   						mMapZoom = Integer.parseInt(aXpp.getAttributeValue(i));
   						}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("MAP".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}	

	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseMapDownload(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		// Stays null until the start tag is seen. The end tag adds the area only if one was built.
		GTMapArea mapArea = null;
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("MAPDOWNLOAD".compareTo(aXpp.getName()) == 0) {
            		// A new area for each MAPDOWNLOAD element; missing attributes keep GTMapArea's
            		// own defaults.
            		mapArea = new GTMapArea();
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("maptype".compareTo(aXpp.getAttributeName(i)) == 0) {
       						String mapId = aXpp.getAttributeValue(i);
                    		mapArea.setMapId(mapId);
       					} else if ("top".compareTo(aXpp.getAttributeName(i)) == 0) {
                       		mapArea.setTop(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("bottom".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setBottom(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("left".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setLeft(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("right".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setRight(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("minzoom".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setMinZoom(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("maxzoom".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setMaxZoom(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("quality".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setQuality(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("name".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setName(aXpp.getAttributeValue(i));
       					} else if ("description".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setDescription(aXpp.getAttributeValue(i));
       					} else if ("createdtime".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setCreatedTime(Long.parseLong(aXpp.getAttributeValue(i)));
       					} else if ("finishedtime".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setDownloadFinishedTime(Long.parseLong(aXpp.getAttributeValue(i)));
       					} else if ("downloaded".compareTo(aXpp.getAttributeName(i)) == 0) {
	       	       			String val = aXpp.getAttributeValue(i).toLowerCase();
	       	       			// Same case-insensitive true test as the other boolean attributes.
	       	       			mapArea.setIsDownloaded("true".compareTo(val) == 0);
       					} else if ("firstzoom".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setFirstZoom(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("firstx".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setFirstX(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("firsty".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setFirstY(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("downloadedtiles".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setDownloaded(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("maxtiles".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setMax(Integer.parseInt(aXpp.getAttributeValue(i)));
       					} else if ("refreshing".compareTo(aXpp.getAttributeName(i)) == 0) {
	       	       			String val = aXpp.getAttributeValue(i).toLowerCase();
	       	       			mapArea.setRefreshing("true".compareTo(val) == 0);
       					} else if ("downloadedsize".compareTo(aXpp.getAttributeName(i)) == 0) {
                    		mapArea.setDownloadedSize(Long.parseLong(aXpp.getAttributeValue(i)));
   					}  					
       			}
       		}
       		break;
			}
			case XmlPullParser.END_TAG: {
       			if ("MAPDOWNLOAD".compareTo(aXpp.getName()) == 0) {
           			if (mapArea != null) {
           				mapArea.isDownloaded();
            			// Appends to the manager's list, so the list gains one entry for each
            			// MAPDOWNLOAD element in the file.
            			SGTMapDownloadManager.getInstance().getMapAreaList().add(mapArea);
               		}
           			return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}		

	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseLocation(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("LOCATION".compareTo(aXpp.getName()) == 0) {
       				// A fresh location replaces the current one, so attributes missing from the
       				// file keep GTLocation's defaults rather than earlier values.
       				mLastLocation = new GTLocation();
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("latitude".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLastLocation.setLatitude(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("longitude".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLastLocation.setLongitude(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("altitude".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLastLocation.setAltitude(Double.parseDouble(aXpp.getAttributeValue(i)));
	   					} else if ("speed".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLastLocation.setSpeed(Double.parseDouble(aXpp.getAttributeValue(i)));
       					} else if ("timestamp".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLastLocation.setTimeStamp(Long.parseLong(aXpp.getAttributeValue(i)));
	   					} else if ("acceleration".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLastLocation.setAcceleration(Double.parseDouble(aXpp.getAttributeValue(i)));
	   					} else if ("direction".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLastLocation.setDirection(Double.parseDouble(aXpp.getAttributeValue(i)));
       					}
       				}
       				// The valid flag is derived from the restored coordinates, not saved, so a
       				// location with out-of-range lat or lon comes back marked invalid.
       				mLastLocation.setValidFlag(mLastLocation.validateLatLon());
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("LOCATION".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}	

	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseSos(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// All four SOS fields are plain strings, copied as they appear in the file.
       			if ("SOS".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("sosphonenumber".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mSosPhoneNumber = aXpp.getAttributeValue(i);
       					} else if ("sosemail".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mSosEmail = aXpp.getAttributeValue(i);
       					} else if ("sosmyname".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mSosMyName = aXpp.getAttributeValue(i);
       					} else if ("sosmyphonenumber".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mSosMyPhoneNumber = aXpp.getAttributeValue(i);
       					}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("SOS".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}	
	
	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseSystem(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// Entered on the SYSTEM start tag; every attribute is matched by name, so their
       			// order in the file does not matter.
       			if ("SYSTEM".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("accessinglocationallowed".compareTo(aXpp.getAttributeName(i)) == 0) {
       	       				// Lower-cased before the comparison, so any text other than true in
       	       				// any case gives false.
       	       				String val = aXpp.getAttributeValue(i).toLowerCase();
       	       				if ("true".compareTo(val) == 0) {
       	       					mAccessingLocationAllowed = true;
       	       				} else {
       	       					mAccessingLocationAllowed = false;
       	       				}
       					} else if ("lockedscreenallowed".compareTo(aXpp.getAttributeName(i)) == 0) {
    	       				String val = aXpp.getAttributeValue(i).toLowerCase();
    	       				if ("true".compareTo(val) == 0) {
    	       					mLockedScreenAllowed = true;
    	       				} else {
    	       					mLockedScreenAllowed = false;
    	       				}
       	       			} else if ("keepaliveallowed".compareTo(aXpp.getAttributeName(i)) == 0) {
        	       			String val = aXpp.getAttributeValue(i).toLowerCase();
        	       			if ("true".compareTo(val) == 0) {
        	       				mKeepAliveAllowed = true;
        	       			} else {
        	       				mKeepAliveAllowed = false;
        	       			}
       	       			} else if ("language".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// Both fields get the saved language, so after a restore the current
	       					// and the pending language are the same.
	       					mLanguage = EGTLanguageType.fromString(aXpp.getAttributeValue(i));
	       					mNextLanguage = mLanguage;
       					} else if ("myemailaddress".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mMyEmailAddress = aXpp.getAttributeValue(i);
	       				} else if ("myemailpassword".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// The saved ciphertext goes straight into the field; it is decrypted
	       					// only when getMyEmailPassword is called.
	       					mMyEmailPassword = aXpp.getAttributeValue(i);
       					} else if ("licensekey".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mLicenseCode = aXpp.getAttributeValue(i);
	       				} else if ("licensemail".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mLicenseMail = aXpp.getAttributeValue(i);
       	       			} else if ("licenseflag".compareTo(aXpp.getAttributeName(i)) == 0) {
    	       				String val = aXpp.getAttributeValue(i).toLowerCase();
    	       				if ("true".compareTo(val) == 0) {
    	       					mLicenseAdded = true;
    	       				} else {
    	       					mLicenseAdded = false;
    	       				}
       	       			} else if ("week".compareTo(aXpp.getAttributeName(i)) == 0) {
       	       				// Integer.parseInt throws NumberFormatException on malformed text, and
       	       				// that exception leaves the parse.
       	       				mWeekOfStart = Integer.parseInt(aXpp.getAttributeValue(i));
       	       			} else if ("language_dialect".compareTo(aXpp.getAttributeName(i)) == 0) {
       	       				// The language_dialect attribute holds the license state name written
       	       				// by storeData.
       	       				mLicenseState = EGTLicenseState.getState(aXpp.getAttributeValue(i));
						} else if ("start_counter".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mCounterForAdv = Integer.parseInt(aXpp.getAttributeValue(i));
	       				} else if ("gpsshareusername".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mGpsShareUsername = aXpp.getAttributeValue(i);
	       				} else if ("gpssharetoken".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// Kept encrypted as saved; getGpsShareToken decrypts it on demand.
	       					mGpsShareToken = aXpp.getAttributeValue(i);
	       				} else if ("gpsshareask".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					String val = aXpp.getAttributeValue(i).toLowerCase();
	       					if ("true".compareTo(val) == 0) {
	       						mGpsShareAskUploadMode = true;
	       					} else {
	       						mGpsShareAskUploadMode = false;
	       					}
	       				} else if ("gpsshareprivate".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					String val = aXpp.getAttributeValue(i).toLowerCase();
	       					if ("true".compareTo(val) == 0) {
	       						mGpsShareUploadPrivate = true;
	       					} else {
	       						mGpsShareUploadPrivate = false;
	       					}
	       				} else if ("dropboxkey".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mDropBoxKey = aXpp.getAttributeValue(i);
						} else if ("dropboxsecret".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					// Kept encrypted as saved; getDropBoxSecret decrypts it on demand.
	       					mDropBoxSecret = aXpp.getAttributeValue(i);
	       				}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("SYSTEM".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}
	
	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseShare(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			// Only the share address is read; other attributes of SHARE are skipped.
       			if ("SHARE".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("shareemailaddress".compareTo(aXpp.getAttributeName(i)) == 0) {
	       					mShareEmailAddress = aXpp.getAttributeValue(i);
       					}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("SHARE".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}
	
	/**
	 * Parse the part of xml file.
	 * @param		aXpp The XmlPullParser object.
	 * @throws XmlPullParserException 	the parse exception.
	 * @throws IOException 				input error.
	 */
	private void parseMapLayers(XmlPullParser aXpp) throws XmlPullParserException, IOException {
		int eventType = aXpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
       			if ("MAPLAYERS".compareTo(aXpp.getName()) == 0) {
       				for (int i = 0; i < aXpp.getAttributeCount(); i++) {
       					if ("addresssearchresult".compareTo(aXpp.getAttributeName(i)) == 0) {
       						// Boolean.parseBoolean is true only for true in any case, so a
       						// malformed flag reads as false instead of throwing.
       						mLayersAddressSearchResult = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("importedpois".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersImportedPois = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("myphotos".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLayersMyPhotos = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("mypois".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersMyPois = Boolean.parseBoolean(aXpp.getAttributeValue(i));	
       					} else if ("wikipois".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersWikiPois = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("route".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLayersRoute = Boolean.parseBoolean(aXpp.getAttributeValue(i));
	   					} else if ("tracks".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLayersTracks = Boolean.parseBoolean(aXpp.getAttributeValue(i));
	   					} else if ("traffic".compareTo(aXpp.getAttributeName(i)) == 0) {
	   						mLayersTraffic = Boolean.parseBoolean(aXpp.getAttributeValue(i));
	   					} else if ("weather".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersWeather = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("clouds".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersClouds = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					} else if ("downloadedmaps".compareTo(aXpp.getAttributeName(i)) == 0) {
       						mLayersDownloadedMaps = Boolean.parseBoolean(aXpp.getAttributeValue(i));
       					}
       				}
       			}
       			break;
			}
			case XmlPullParser.END_TAG: {
       			if ("MAPLAYERS".compareTo(aXpp.getName()) == 0) {
       				return;
       			}
			}
			}
			eventType = aXpp.next();
		}
	}

    public boolean isFollowMyLocation() {
        // Held only in memory; storeData does not write it, so each new instance starts with
        // false.
        return followMyLocation;
    }

    public void setFollowMyLocation(boolean followMyLocation) {
        this.followMyLocation = followMyLocation;
    }
	

}
