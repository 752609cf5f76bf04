/*
 * Decides whether each add-on feature is unlocked. An id from 1 to 7 maps to a package name and a
 * banner through parallel arrays, that package must be installed, and its row in the Data table
 * must hold a key equal to an MD5 value built from the phone id. A package that is not installed
 * has its row removed. The static methods work on a database the caller has already opened, which
 * is how the content provider uses them. The instance methods open and close their own connections
 * through the static helper that the constructor sets, so a handler must be constructed before
 * checkAvailable runs.
 */
package com.lanvedex.outdoornavigation.cprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Data base handler class
 */
public class GTDBaseHandler 
{
	/*
	 * Database helper class
	 */
	private static GTDBaseHelper 		   mDBaseHelper;

	/*
	 * Package names
	 */
	private static final String[]		   mPackageNames = 
	{
		"Empty",
		"com.lanvedex.on.advanced.compass",
		"com.lanvedex.on.advanced.speedometer",
		"com.lanvedex.on.advanced.charts",
		"com.lanvedex.on.advanced.sos",
		"com.lanvedex.on.advanced.share",
		"com.lanvedex.on.advanced.terrain",
		"com.lanvedex.on.advanced.offlinemaps"
	};
	private static final String[]		   mPackageNamesViewSonic =
	{
		"com.lanvedex.on.viewsonic.upgrade"
	};
	
	/*
	 * Banner resource ids
	 */
	private static final int[]			   mBannerResIds = 
	{
		0,
		R.drawable.banner_compass,
		R.drawable.banner_speedometer,
		R.drawable.banner_chart,
		R.drawable.banner_sos,
		R.drawable.banner_share,
		R.drawable.banner_terrainintelligence,
		R.drawable.banner_offlinemaps,
	};
	private static final int[]			   mBannersForViewSonic =
	{
		R.drawable.banner_outdoor_vs_upgrd,
		R.drawable.banner_gps_share
	};

	/*
	 * Constants
	 */
    public final static int				   mMinPID = 0;

	/**
	 * Ids 1 to 7 index mPackageNames and mBannerResIds directly. Adding a feature therefore needs
	 * a new id here, an entry at the same position in both arrays, a raised mMaxPID and a new case
	 * in checkKey.
	 */
	public final static int    		       mAdvancedCompass = 1;
	public final static int    		       mSpeedometerID   = 2;
	public final static int    		       mAdvancedCharts =  3;
	public final static int    		       mAdvancedSOS =     4;
	public final static int    		       mAdvancedShare =   5;
	public final static int    		       mAdvancedTerrain = 6;
	public final static int    		       mAdvancedOfflineMaps=7;
    /**
     * This is the upper bound for the array lookups and for the provider's insert check. Ids above
     * it, such as mFakePackageID, fall outside both arrays.
     */
    public final static int    		       mMaxPID =          7;
    
    // Package id of the fake row used by the internal ContentProvider, and the ViewSonic upgrade id
    public final static int	    		   mFakePackageID =  1024;
    public final static int				   mViewSonicUpgrade=1025;
    
	/*
	 * Constructor
	 */
	public GTDBaseHandler(Context aContext)
	{
		// The helper is static, so each new handler replaces the one every instance uses. All of
		// them open the same database file.
		mDBaseHelper = new GTDBaseHelper(aContext);
	}

	/*
	 * Methods for external (external packages) use 
	 */
	public boolean checkCompass(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedCompass);
	}
	
	public boolean checkSpeedoMeter(Context aBase)
	{
		return checkAvailable(aBase, mSpeedometerID);
	}

	public boolean checkAdvancedCharts(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedCharts);
	}

	public boolean checkAdvancedSOS(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedSOS);
	}

	public boolean checkAdvancedShare(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedShare);
	}

	public boolean checkAdvancedTerrain(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedTerrain);
	}

	public boolean checkAdvancedOfflineMaps(Context aBase)
	{
		return checkAvailable(aBase, mAdvancedOfflineMaps);
	}

	/*
	 * Check if the pro version is installed
	 */
	public boolean checkProVersion(Context aBase)
	{
		boolean rval = false;

		// createPackageContext throws NameNotFoundException when no package of that name is
		// installed, and that is the only path that returns false.
		try 
    	{
    		// Check for the pro version
			aBase.createPackageContext("com.lanvedex.outdoornavigation.pro", 0);
			rval = true;
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
    		rval = false;
    	}
    	
		return rval;
	}

	/*
	 * Check the LanveDex upgrade for ViewSonic
	 */
	public boolean checkViewSonicUpgrade(Context aBase)
	{
		return checkAvailable(aBase, mViewSonicUpgrade);
	}

	/*
	 * Check if the given package name is available
	 */
	public boolean checkAvailable(Context aBase, int aIdx)
	{
		/*
		 * Check if the given package name exists
		 */
    	try 
    	{
			// Installation is checked first, so an uninstalled add-on loses its stored row before
			// any key is read.
			aBase.createPackageContext(getPackageName(aIdx), 0);
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			// The package name doesn't exists, delete it from database if exists
    		delete(aIdx);
			return false;
    	}
    	
        /*
         * Check if the given package name is available
         */
    	SQLiteDatabase dbase = openDBaseSafeForRead();
    	// A database that cannot be opened counts as not unlocked.
    	if ( dbase == null ) 
    	{
    		return false;
    	}

		boolean isOK = false;
    	dbase.beginTransaction();
		try
		{
			// Only the first row for this package id is used. Column 1 holds the stored key
			// because the projection lists _id and then data.
			Cursor cur = dbase.query(GTDBaseHelper.TABLE_NAME,
									 new String[] { GTDBaseHelper.ROW_INTERNAL_ID,
													GTDBaseHelper.ROW_DATA }, 
									 GTDBaseHelper.ROW_PACKAGE + "=" + Integer.toString(aIdx), 
									 null, null, null, null);
			if ( (cur.getCount() > 0) && cur.moveToFirst() )
			{
				String uskey = cur.getString(1);
				isOK =  checkKey(uskey, aIdx, aBase);
			}
			cur.close();
			dbase.setTransactionSuccessful();
		}
		finally
		{
			dbase.endTransaction();
			dbase.close();
		}
		
		return isOK;
	}

	/*
	 * Check user's key
	 */
	private boolean checkKey(String aInputKey, int aPackage, Context aContext)
	{
		boolean reval = false;
		
		// A null key or one shorter than ten characters is rejected before the phone id is read.
		if ( aInputKey != null && aInputKey.length() >= 10 )
		{
			// Get phone ID
			 String phoneID = GTMain.getPhoneID(aContext);

			// Check input key
			String testKey = "";
			// Each feature wraps the MD5 of the phone id in its own fixed prefix and suffix. The
			// expected key is the MD5 of that concatenation, so a key is tied to both the feature
			// and the phone id.
			switch ( aPackage )
			{
				default:
					break;
				case mAdvancedCompass:
					testKey = generateMD5("LanveDex outdOORNAVIGATion6" + generateMD5(phoneID) + "2CoMpAsSaDvAnCeD");
					break;
				case mSpeedometerID:
					testKey = generateMD5("LanveDex outdOORNAVIGATion1" + generateMD5(phoneID) + "7CoMpAsSaDvAnCeD");
					break;
				case mAdvancedCharts:
					testKey = generateMD5("LanveDex outdOORNAVIGATion8" + generateMD5(phoneID) + "4CoMpAsSaDvAnCeD");
					break;	
				case mAdvancedSOS:
					testKey = generateMD5("LanveDex outdOORNAVIGATion3" + generateMD5(phoneID) + "5CoMpAsSaDvAnCeD");
					break;	
				case mAdvancedShare:
					testKey = generateMD5("LanveDex outdOORNAVIGATion1" + generateMD5(phoneID) + "2CoMpAsSaDvAnCeD");
					break;	
				case mAdvancedTerrain:
					testKey = generateMD5("LanveDex outdOORNAVIGATion7" + generateMD5(phoneID) + "T3rR4iNaDv4Nc3d8");
					break;	
				case mAdvancedOfflineMaps:
					testKey = generateMD5("LanveDex outDOorNAVigATion2" + generateMD5(phoneID) + "Q2pS5jYBaV7gT2O2");
					break;	

			}
						
			// Check key
			if ( testKey.equals(aInputKey) )
			{
				reval = true;
			}

		}
		
		return reval;
	}
	
	public static String getPackageName(int aIdx)
	{
		// Index 0 is in range and returns the placeholder entry.
		if ( (aIdx >= mMinPID) && (aIdx <= mMaxPID) )
		{
			return mPackageNames[aIdx];
		}
		else
		{
			return "";
		}
	}
	
	public static int getBannerResId(int aIdx)
	{
		if ( (aIdx >= mMinPID) && (aIdx <= mMaxPID) )
		{
			return mBannerResIds[aIdx];
		}
		else
		{
			return 0;
		}
	}

	public static int getIDFromPackageName(String aPackageName)
	{
		if ( aPackageName != null )
		{
			// The loop starts at 1, so the placeholder never matches. For example,
			// "com.lanvedex.on.advanced.sos" returns 4, an unknown name returns 8 (mMaxPID + 1)
			// and null returns 0. The provider rejects both 0 and 8, since it accepts only 1 to 7.
			for ( int i = (mMinPID + 1); i < (mMaxPID + 1); i++ )
			{
				if ( mPackageNames[i].equals(aPackageName) )
				{
					return i; 
				}
			}
			return (mMaxPID + 1);
		}
		else
		{
			return mMinPID;
		}
	}

	/*
	 * Open dbase
	 */
	private SQLiteDatabase openDBaseSafeForRead() 
	{
		// Returns null instead of propagating SQLiteException, so every caller must check for
		// null.
		SQLiteDatabase dbase = null;
		try
		{
			dbase = mDBaseHelper.getReadableDatabase();
		}
		catch (SQLiteException ex) 
		{
		}
		return dbase;
	}

	private SQLiteDatabase openDBaseSafeForWrite() 
	{
		SQLiteDatabase dbase = null;
		try
		{
			dbase = mDBaseHelper.getWritableDatabase();
		}
		catch (SQLiteException ex) 
		{
		}
		return dbase;
	}

	/*
	 * Delete the given package from the database
	 */
	private void delete(int aPackageID)
	{
		// type stays 0 unless a row is found. Only a row of type 1, the type the provider writes
		// on insert, is removed; rows of any other type remain.
		int id = 0, type = 0;
        SQLiteDatabase dbase = openDBaseSafeForRead();
        if ( dbase != null ) 
        {
	    	dbase.beginTransaction();
			try
			{
    			Cursor cur = dbase.query(GTDBaseHelper.TABLE_NAME,
    									 new String[] { GTDBaseHelper.ROW_INTERNAL_ID, 
    													GTDBaseHelper.ROW_TYPE }, 
    									 GTDBaseHelper.ROW_PACKAGE + "=" + Integer.toString(aPackageID), 
    									 null, null, null, null);
    			if ( (cur.getCount() > 0) && cur.moveToFirst() ) 
    			{
    				id = cur.getInt(0);
    				type = cur.getInt(1);
    			}
    			cur.close();
    			dbase.setTransactionSuccessful();
			}
			finally
			{
    			dbase.endTransaction();
    			dbase.close();
			}
    		if ( type == 1 )
    		{
    	        // The read connection is closed before a writable one is opened. The row is
    	        // deleted by the _id taken during the read.
    	        dbase = openDBaseSafeForWrite();
    	        if ( dbase != null ) 
    	        {
    		    	dbase.beginTransaction();
    				try
    				{
    					dbase.delete(GTDBaseHelper.TABLE_NAME,
    								 GTDBaseHelper.ROW_INTERNAL_ID + "=" + Integer.toString(id), 
    								 null);
    					dbase.setTransactionSuccessful();
    				}
        			finally
        			{
        				dbase.endTransaction();
        				dbase.close();
        			}
        		}
	    	}
        }
	}

	public static boolean checkAvailability(SQLiteDatabase aDbase, int aPackageID)
	{
		// Uses the caller's open database and leaves it open. Returns true when at least one row
		// has this package id, whatever key it stores.
		boolean reval = false;
		
        /*
         * Check if the given package id has a row in the database
         */
		Cursor cur = aDbase.query(GTDBaseHelper.TABLE_NAME,
				 				  new String[] { GTDBaseHelper.ROW_INTERNAL_ID, 
				 								 GTDBaseHelper.ROW_DATA }, 
				 				  GTDBaseHelper.ROW_PACKAGE + "=" + Integer.toString(aPackageID), 
				 				  null, null, null, null);
		if ( (cur.getCount() > 0) && cur.moveToFirst() )
		{
			reval = true;
		}
		cur.close();
		
		return reval;
	}

	/*
	 * Get all package ids
	 */
	public static int[] getIds()
	{
		// Returns a new array on each call, holding the seven feature ids in ascending order.
		// mFakePackageID and mViewSonicUpgrade are not included.
		return (new int[] {mAdvancedCompass,
						   mSpeedometerID,
						   mAdvancedCharts,
						   mAdvancedSOS,
						   mAdvancedShare,
						   mAdvancedTerrain,
						   mAdvancedOfflineMaps});
	}

	public static String generateMD5(String s)
	{
		String md5Data = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
			{
				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 prints as "ff".
				// The 16 digest bytes give 32 characters.
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			}
			md5Data = hexString.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
		}
		return md5Data;
	}

	/*
	 * Get the fake row from the database ( used only internally )
	 */
	public static Cursor getFakeRow(SQLiteDatabase aDbase)
	{
		Cursor c = aDbase.query(GTDBaseHelper.TABLE_NAME,
								new String[] { GTDBaseHelper.ROW_DATA },
								GTDBaseHelper.ROW_PACKAGE + "=" + Integer.toString(mFakePackageID),
								null, null, null, null);
		// Reads the row now: the providers close the database before the caller reads the cursor
		c.getCount();
		return c;
	}
}
