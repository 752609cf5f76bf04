/*
 * Creates the SQLite file that holds the Data table of per-package rows. On creation it seeds one
 * row under mFakePackageID, which the content provider returns through getFakeRow.
 */
package com.lanvedex.outdoornavigation.cprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Data base helper class
 */
public class GTDBaseHelper extends SQLiteOpenHelper 
{
	/*
	 * Database and table name
	 */
    private static final String 		DATABASE_NAME    = "LanveDexData.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int    		DATABASE_VERSION = 1;
    public  static final String 		TABLE_NAME 		 = "Data";
    public  static final String 		ROW_INTERNAL_ID	 = "_id";
    public  static final String 		ROW_TYPE	 	 = "type";
    public  static final String 		ROW_PACKAGE	 	 = "pack";
    public  static final String 		ROW_DATA 	 	 = "data";
   
    /*
     * Constructor
     */
    public GTDBaseHelper(Context aContext) 
    {
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}
    
    /*
     * Create a new table
     */
	@Override
	public void onCreate(SQLiteDatabase aDBase) 
	{
		// Create database 
        String sqlQuery = "CREATE TABLE " + TABLE_NAME + " ("
        				  	+ ROW_INTERNAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        				  	+ ROW_TYPE + " INTEGER,"
							+ ROW_PACKAGE + " INTEGER,"
							+ ROW_DATA + " VARCHAR(255)"
							+ ");";
        aDBase.execSQL(sqlQuery);
        
        // Initialize with one fake row
		ContentValues values = new ContentValues();
		values.put(ROW_TYPE, GTDBaseHandler.mAdvancedCharts /* type doesn't matter here */);
		// Package id 1024 lies outside 1 to 7, so feature lookups and provider inserts never touch
		// it. Its type is not 1, so the handler's delete would skip it.
		values.put(ROW_PACKAGE, GTDBaseHandler.mFakePackageID);
		values.put(ROW_DATA, "FAKE DATA");
		
		// Insert the values
		aDBase.beginTransaction();
		aDBase.insert(TABLE_NAME, null, values);
		aDBase.setTransactionSuccessful();
		aDBase.endTransaction();         
	}

	/*
	 * At upgrading drop whole database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase aDBase, int aOldVersion, int aNewVersion) 
	{
        // Dropping the table discards every stored key. onCreate then rebuilds it with only the
        // fake row.
        aDBase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);    
        onCreate(aDBase);
	}
}
