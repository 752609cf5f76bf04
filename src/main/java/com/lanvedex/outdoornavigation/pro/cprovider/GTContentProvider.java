package com.lanvedex.outdoornavigation.pro.cprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHelper;

import java.util.HashMap;

public class GTContentProvider extends ContentProvider {
            
    /**
     * Created in onCreate; insert and query open databases from it on each call and close them
     * before returning.
     */
    private GTDBaseHelper mDBaseHelper;
    
    public static final String AUTHORITY = "com.lanvedex.outdoornavigation.pro.cprovider.GTContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/Data");
    /**
     * Only CONTENT_URI is matched; the other three are returned by insert as result codes:
     * AVAILABLE_URI when the pack id is already present, INSERTED_URI when a row was written,
     * FAIL_URI for any rejected input or failed insert.
     */
    public static final Uri AVAILABLE_URI = Uri.parse("content://"+ AUTHORITY + "/wasregbefore");
    public static final Uri INSERTED_URI = Uri.parse("content://"+ AUTHORITY + "/inserted");
    public static final Uri FAIL_URI = Uri.parse("content://"+ AUTHORITY + "/failed");

    public static final String CONTENT_TYPE = "vnd.android.cursor.item.gpston.data";

    public static final String RAW_CHECK_REQ = "checkrequest";
    public static final String RAW_INS_REQ =   "insertrequest";
    
    /**
     * Match code for the Data path; getType, insert and query treat any other match result,
     * including NO_MATCH, as an unknown URI.
     */
    private static final int mUriAuthID = 1; // URI AUTH

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static HashMap<String, String> mProjectionMap;

    static {
        // Registers only the exact path Data, so a path such as Data/5 yields NO_MATCH.
        mUriMatcher.addURI(AUTHORITY, "Data", mUriAuthID);

        // Create and initialize projection map for all columns.

        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        mProjectionMap.put("type", "type");
        mProjectionMap.put("data", "data");
        mProjectionMap.put("pack", "pack");
        
        mProjectionMap.put(RAW_CHECK_REQ, RAW_CHECK_REQ);
        mProjectionMap.put(RAW_INS_REQ, RAW_INS_REQ);
    }
    
    @Override
    public int delete(Uri aUri, String aWhere, String[] aWhereArgs) {
        Logger.d("-> CProvider Pro - delete");
        
        // Deletion is not supported: every call throws, whatever the URI.
        throw new IllegalArgumentException("Unknown URI " + aUri);
    }

    @Override
    public String getType(Uri aUri) {
        Logger.d("-> CProvider Pro - getType");
        
        switch (mUriMatcher.match(aUri)) {
            case mUriAuthID:
                return CONTENT_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URI " + aUri);
        }
    }

    @Override
    public Uri insert(Uri aUri, ContentValues aContents) {
        Logger.d("-> CProvider Pro - insert -" + aUri);   
        boolean suc;
        boolean avb;
                
        // Checks run in order and the first failure returns FAIL_URI: matched URI, operation equal
        // to RAW_INS_REQ, non-null package, pack id in 1..7. An already present pack returns
        // AVAILABLE_URI before phid and code are read, so a repeat request needs neither.
        if(mUriMatcher.match(aUri) != mUriAuthID) {
            Logger.d("-> CProvider Pro - insert - BAD URI:" + aUri);
            return FAIL_URI;
        }
        
        String app = aContents.getAsString("operation");

        if(!RAW_INS_REQ.equals(app)) {
            return FAIL_URI;
        }
        
        String pack_name = aContents.getAsString("package");
        
        if(pack_name == null) {
            return FAIL_URI;
        }            
               
        int id = GTDBaseHandler.getIDFromPackageName(pack_name);            

        // valid pack ids are 1..7
        if(id <= 0 || id > 7) {
            return FAIL_URI;
        }
        
        avb = GTDBaseHandler.checkAvailability(mDBaseHelper.getReadableDatabase(),id);        

        if(avb) {
            return AVAILABLE_URI;
        }
        
        // phid must be non-null, but it is not stored; only code goes into the row.
        String phid = aContents.getAsString("phid");
        
        if(phid == null) {
            return FAIL_URI;
        }
        
        String code = aContents.getAsString("code");
        
        if(code == null) {
            return FAIL_URI;            
        }
        
        // The stored row holds type 1, the pack id and the code as data, e.g. a package mapping to
        // id 3 with code "X" gives type=1, pack=3, data=X.
        ContentValues ctv = new ContentValues();
        
        ctv.put("type", 1);
        ctv.put("pack", id);
        ctv.put("data", code); 

        SQLiteDatabase db = mDBaseHelper.getWritableDatabase();
        if(db == null) {
            return FAIL_URI;
        }
        
        db.beginTransaction();
        
        suc = false;

        // SQLiteDatabase.insert returns the new row id or -1 on error, so only r > 0 leads to
        // INSERTED_URI.
        long r = db.insert("Data", null, ctv);
        if(r > 0) {
           suc = true;            
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        
        db.close();

        return suc?INSERTED_URI:FAIL_URI;
    }

    @Override
    public boolean onCreate() {
        Logger.d("-> CProvider Pro - onCreate");
        // Only creates the helper; the database itself is opened by the first insert or query.
        mDBaseHelper = new GTDBaseHelper(getContext());
        return true;
    }
    
    @Override
    public Cursor query(Uri aUri, String[] aProjection, String aSelection,
            String[] aSelParams, String aSortOrder) {

        Logger.d("-> CProvider Pro - query - " + aUri);

        switch (mUriMatcher.match(aUri)) {
            case mUriAuthID:

                // the package name is passed in the sort order argument
                int id = GTDBaseHandler.getIDFromPackageName(aSortOrder);

                // Unlike insert, query does not range-check id, so whatever getIDFromPackageName
                // returns for the sort-order string goes straight to checkAvailability.
                SQLiteDatabase db = mDBaseHelper.getReadableDatabase();
                if (db == null) {
                    throw new SQLException("DBASE ERROR");
                }
                
                db.beginTransaction();
                boolean available;
                
                // The finally block closes the database even if checkAvailability throws; the
                // exception then propagates and available is never read.
                try {
                    available = GTDBaseHandler.checkAvailability(db, id);
                    
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                                                        
                // null is the answer for a present pack and a cursor for an absent one, so callers
                // must null-check before reading.
                if(available) {
                    return null;
                } else {
                    // A second handle is opened because the first was closed in the finally block
                    // above.
                    db = mDBaseHelper.getReadableDatabase();
                    if (db == null) {
                        throw new SQLException("DBASE ERROR");
                    }                       
                    
                    db.beginTransaction();                
                    
                    try {
                        Cursor cursor = GTDBaseHandler.getFakeRow(db);
                        db.setTransactionSuccessful();
                        return cursor;
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                                            
                }

            // Any URI other than Data ends here with SQLException, whereas getType throws
            // IllegalArgumentException.
            default:
                Logger.d("-> CProvider Pro - query - BAD URI" + aUri);
                throw new SQLException("Wrong query");
        }
    }
    
    @Override
    public int update(Uri aUri, ContentValues values, String where, String[] whereArgs) {
        Logger.d("-> CProvider Pro - update");
        
        // Updates are ignored and report zero affected rows.
        return 0;
    }
}
