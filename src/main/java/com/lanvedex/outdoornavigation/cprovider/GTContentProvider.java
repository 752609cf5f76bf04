package com.lanvedex.outdoornavigation.cprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lanvedex.outdoornavigation.Logger;

import java.util.HashMap;

/*
 * Content provider class
 */
public class GTContentProvider extends ContentProvider 
{
	/*
	 * URI match code of the data table
	 */
	private static final int mUriAuthID     = 1;
	
	/*
	 * Supported URI's
	 */
	public static final String AUTHORITY = "com.lanvedex.outdoornavigation.cprovider.GTContentProvider";
	public static final Uri    CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Data");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item.gpston.data";
	public static final Uri    AVAILABLE_URI = Uri.parse("content://" + AUTHORITY + "/wasregbefore");
	public static final Uri    INSERTED_URI = Uri.parse("content://" + AUTHORITY + "/inserted");
	public static final Uri    FAIL_URI = Uri.parse("content://" + AUTHORITY + "/failed");

	/*
	 * Raw row names
	 */
	public static final String RAW_CHECK_REQ = "checkrequest";
	public static final String RAW_INS_REQ   = "insertrequest";

	/*
	 * URI matcher
	 */
	private static final UriMatcher mUriMatcher;
	
    /*
     * Projection map used to select columns from the database
     */
    private static HashMap<String, String> mProjectionMap;

	/*
	 * Database handler
	 */
	private GTDBaseHelper							mDBaseHelper;

	/*
	 * Static initializer
	 */
	static
	{
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "Data", mUriAuthID);
        
        /*
         * Creates and initializes a projection map that returns all columns
         */

        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put(GTDBaseHelper.ROW_INTERNAL_ID, GTDBaseHelper.ROW_INTERNAL_ID);
        mProjectionMap.put(GTDBaseHelper.ROW_TYPE, GTDBaseHelper.ROW_TYPE);
        mProjectionMap.put(GTDBaseHelper.ROW_DATA, GTDBaseHelper.ROW_DATA);
        mProjectionMap.put(GTDBaseHelper.ROW_PACKAGE, GTDBaseHelper.ROW_PACKAGE);
        mProjectionMap.put(RAW_CHECK_REQ, RAW_CHECK_REQ);
        mProjectionMap.put(RAW_INS_REQ, RAW_INS_REQ);
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri aUri, String aWhere, String[] aWhereArgs) 
	{
		Logger.d("-> CProvider - delete");	
		
		throw new IllegalArgumentException("Unknown URI " + aUri);
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri aUri) 
	{
		Logger.d("-> CProvider - getType");	
        
        switch (mUriMatcher.match(aUri)) 
        {
            case mUriAuthID:
                return CONTENT_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URI " + aUri);
        }
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri aUri, ContentValues aContents) 
	{
		Uri retval = FAIL_URI;
		Logger.d("-> CProvider - insert -" + aUri);

        /*
         * Check input parameters
         */
        if (mUriMatcher.match(aUri) != mUriAuthID)
        {
			Logger.d("-> CProvider - insert - BAD URI:" + aUri);
        	return retval;
        }
        
        String operation = aContents.getAsString( "operation" );
        if ( !RAW_INS_REQ.equals(operation) )
        {
        	return retval;
        }
        
        /*
         * Get package name
         */
        String packnam = aContents.getAsString( "package" );
        if ( packnam == null )
        {
        	return retval;
        }
        int pid = GTDBaseHandler.getIDFromPackageName(packnam);
		if ( (pid <= GTDBaseHandler.mMinPID) || (pid > GTDBaseHandler.mMaxPID) )
        {
        	return retval;
        }

        /*
         * Check if the package was registered before
         */
        SQLiteDatabase dbase = mDBaseHelper.getReadableDatabase();
		if ( GTDBaseHandler.checkAvailability(dbase, pid) )
		{
			return AVAILABLE_URI;
		}
		
        /*
         * Get phone id
         */
        String phuid = aContents.getAsString( "phid" );
        if ( phuid == null )
        {
        	return retval;
        }

        String uskey = aContents.getAsString( "code" );
        if ( uskey == null )
        {
        	return retval;
        }
        
        /*
         * Insert new package
         */
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(GTDBaseHelper.ROW_TYPE, 1);
		values.put(GTDBaseHelper.ROW_PACKAGE, pid);
		values.put(GTDBaseHelper.ROW_DATA, uskey);
		
		// Insert the values into the DBase
		dbase = mDBaseHelper.getWritableDatabase();
		if ( dbase == null )
		{
			return retval;
		}
		
		boolean isOK = false;
		dbase.beginTransaction();
		long id = dbase.insert(GTDBaseHelper.TABLE_NAME, null, values);
		if (id > 0) 
		{
			isOK = true;
		}
		dbase.setTransactionSuccessful();
		dbase.endTransaction();
		dbase.close();

		if (isOK) 
		{
			retval = INSERTED_URI;
		}
		else
		{
			retval = FAIL_URI;
		}
		
		return retval;
        	
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() 
	{
		Logger.d("-> CProvider - onCreate");	
		mDBaseHelper = new GTDBaseHelper(getContext());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aSelParams, String aSortOrder) 
	{
		Logger.d("-> CProvider - query - " + aUri);	
		
        // The package name is passed in the sort order parameter
        switch ( mUriMatcher.match(aUri) )
        {
        case mUriAuthID:
        	int pid = GTDBaseHandler.getIDFromPackageName(aSortOrder);
        	boolean inst = false;
            /*
             * Check if the given package name is available, use a transaction for that
             */
        	SQLiteDatabase dbase = mDBaseHelper.getReadableDatabase();
        	if ( dbase != null ) 
        	{
        		dbase.beginTransaction();
        		try
        		{
        			inst = GTDBaseHandler.checkAvailability(dbase, pid);
        			dbase.setTransactionSuccessful();
        		}
        		finally
        		{
        			dbase.endTransaction();
        			dbase.close();
        		}
        	}
        	else
        	{
            	throw new SQLException("DBASE ERROR");
        	}
        	
        	/*
        	 * The given package is missing so get a fake row from the database
        	 */
        	Cursor retcur = null;
        	if ( !inst )
        	{
            	dbase = mDBaseHelper.getReadableDatabase();
            	if ( dbase != null ) 
            	{
            		dbase.beginTransaction();
            		try
            		{
            			retcur = GTDBaseHandler.getFakeRow(dbase);
            			dbase.setTransactionSuccessful();
            		}
            		finally
            		{
            			dbase.endTransaction();
            			dbase.close();
            		}
            	}
            	else
            	{
                	throw new SQLException("DBASE ERROR");
            	}
        	}
        	return retcur;

            default:
    			Logger.d("-> CProvider - query - BAD URI" + aUri);	
        		throw new SQLException("Wrong query");
        }
	}

	/*
	 * (non-Javadoc)
	 * This interface is not supported by the implemented content provider
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri aUri, ContentValues aContents, String aWhere, String[] aWhereArgs)
	{
		Logger.d("-> CProvider - update");	
		return 0;
	}
}
