package com.lanvedex.outdoornavigation.common;

/**
 * Compile-time build switches. As static final primitives they are inlined into the classes that
 * read them, so changing one needs a full rebuild.
 */
public final class GTVersion {

    /**
     * The package name.
     */
    public static final String PACKAGENAME = "com.lanvedex.outdoornavigation";

    
    /**
     * Enables/disables the debug mode.
     */
    public static final boolean DEBUG = false;
    
    /**
     * Flag whether this is the Pearl version
     */
    public static final boolean PEARL_VERSION = false;
	
	public static final boolean RESCUE_VERSION = false;
    
	public static final boolean VIEWSONIC_VERSION = false;

    /**
     * Enables/disables distributing the Professional version
     */
    public static final boolean PROFESSIONAL_VERSION_GOOGLE = false;
    public static final boolean PROFESSIONAL_VERSION_PIT = false;
    public static final boolean PROFESSIONAL_VERSION_AMAZON = false;
    
    public static final boolean LICENSE_CHECKING_VERSION = false;
    
    
    /**
     * FORCE_ALLOW_LICENSE_FOR_DEBUG:	always allows license
     */
    public static final boolean FORCE_ALLOW_LICENSE_FOR_DEBUG = false;
    
    
    /**
     * Expiration date settings
     * 
     *  ENABLE_TO_USE_APP_WHILE_NO_SD_CARD: 	enable this and the app will be allowed to work with no SD card available
     */
    public static final boolean ENABLE_TO_USE_APP_WHILE_NO_SD_CARD = false;
    public static final int EXPIRATION_TIME_YEAR = 2099;
    public static final int EXPIRATION_TIME_MONTH = 5;
    public static final int EXPIRATION_TIME_DAY = 20;
    

    /**
     * Enables/disables the paid add-ons page
     */
    public static final boolean ADDONS_PAGE_PIT_MARKET = false;
    public static final boolean ADDONS_PAGE_GOOGLE_MARKET = true;
    public static final boolean ADDONS_PAGE_AMAZON_MARKET = false;
    
    
    /**
     * Enables/disables the debug output of plugins
     */
    public static final boolean DEBUG_PLUGINS = false;    
}
