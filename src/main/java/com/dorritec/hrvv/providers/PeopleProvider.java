/*
 * Serves one SQLite table of people rows through the content provider API, using the same design
 * as the contacts provider but with only two URI forms: the whole table and one row by _id. A
 * static UriMatcher chooses the branch in every operation, and unmatched URIs throw
 * IllegalArgumentException. All operations share one DatabaseHelper created in onCreate, return
 * null or 0 when external storage is not mounted, and send notifyChange after writes so cursors
 * from query reload.
 */
package com.dorritec.hrvv.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.util.HashMap;

public class PeopleProvider extends ContentProvider {
    private static final String DATABASE_NAME = "people.db";
    /**
     * Version 3: when an existing file holds a lower version, onUpgrade runs and rebuilds the
     * table empty.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String PEOPLE_TABLE_NAME = "people";
    
    private static final UriMatcher uriMatcher;
    
    private static final int PEOPLE_ALL = 1;
    private static final int PEOPLE_ID = 2;
    /**
     * Identity map of the 18 exposed columns; a null projection in query selects all of them.
     */
    private static final HashMap<String, String> projectionMap;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UniversalStore.UNIVERSAL_PEOPLE_AUTHORITY,
                PEOPLE_TABLE_NAME, PEOPLE_ALL);
        uriMatcher.addURI(UniversalStore.UNIVERSAL_PEOPLE_AUTHORITY,
                PEOPLE_TABLE_NAME + "/#", PEOPLE_ID);
        projectionMap = new HashMap<String, String>();
        projectionMap.put(UniversalStore.People.Media._ID, UniversalStore.People.Media._ID);
        projectionMap.put(UniversalStore.People.Media.LOGINID, UniversalStore.People.Media.LOGINID);
        projectionMap.put(UniversalStore.People.Media.USERID, UniversalStore.People.Media.USERID);
        projectionMap.put(UniversalStore.People.Media.USERNAME, UniversalStore.People.Media.USERNAME);
        projectionMap.put(UniversalStore.People.Media.DEPTID, UniversalStore.People.Media.DEPTID);
        projectionMap.put(UniversalStore.People.Media.DEPTNAME, UniversalStore.People.Media.DEPTNAME);
        projectionMap.put(UniversalStore.People.Media.CELLPHONE, UniversalStore.People.Media.CELLPHONE);
        projectionMap.put(UniversalStore.People.Media.MAIL, UniversalStore.People.Media.MAIL);
        projectionMap.put(UniversalStore.People.Media.TELEPHONE1, UniversalStore.People.Media.TELEPHONE1);
        projectionMap.put(UniversalStore.People.Media.TELEPHONE2, UniversalStore.People.Media.TELEPHONE2);
        projectionMap.put(UniversalStore.People.Media.TELEPHONE3, UniversalStore.People.Media.TELEPHONE3);
        projectionMap.put(UniversalStore.People.Media.COMPANYID, UniversalStore.People.Media.COMPANYID);
        projectionMap.put(UniversalStore.People.Media.COMPANYNAME, UniversalStore.People.Media.COMPANYNAME);
        projectionMap.put(UniversalStore.People.Media.PHOTO, UniversalStore.People.Media.PHOTO);
        projectionMap.put(UniversalStore.People.Media.USERCODE, UniversalStore.People.Media.USERCODE);
        projectionMap.put(UniversalStore.People.Media.USERDUTY, UniversalStore.People.Media.USERDUTY);
        projectionMap.put(UniversalStore.People.Media.GENDER, UniversalStore.People.Media.GENDER); 
        projectionMap.put(UniversalStore.People.Media.INSERT_DATE, UniversalStore.People.Media.INSERT_DATE);
    }
    
    /**
     * Created in onCreate and shared by all operations; the database is opened lazily on first
     * use.
     */
    private DatabaseHelper databaseHelper;
    
    @Override
    public boolean onCreate() {
        Context context = getContext();
        databaseHelper = new DatabaseHelper(context);
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        // Returns a null cursor rather than failing when external storage is not mounted.
        if(!accept())
            return c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PEOPLE_TABLE_NAME);
        switch (uriMatcher.match(uri)) {
            case PEOPLE_ALL:
                qb.setProjectionMap(projectionMap);
                break;
            case PEOPLE_ID:
                qb.setProjectionMap(projectionMap);
                qb.appendWhere(UniversalStore.People.Media._ID+"="+uri.getPathSegments().get(1));
                break;
            
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Lets the cursor hear the notifyChange calls made after inserts, updates and deletes on
        // this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case PEOPLE_ALL:
                return UniversalStore.People.Media.CONTENT_TYPE;
            case PEOPLE_ID:
                return UniversalStore.People.Media.CONTENT_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if(!accept())
            return null;
        Uri peopleUri = null;
        if (uriMatcher.match(uri) != PEOPLE_ALL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        ContentValues cv;
        if (initialValues != null) {
            // Copies the values so the defaults below leave the caller's object untouched.
            cv = new ContentValues(initialValues);
        } else {
            cv = new ContentValues();
        }
        // Make sure that the fields are all set
        if (!cv.containsKey(UniversalStore.People.Media.LOGINID)) {
            // Only some columns get defaults: LOGINID and INSERT_DATE get 0, and USERID through
            // TELEPHONE3 except DEPTNAME get an empty string; DEPTNAME, COMPANYID, COMPANYNAME,
            // PHOTO, USERCODE, USERDUTY and GENDER stay NULL when absent.
            cv.put(UniversalStore.People.Media.LOGINID, 0);
        }
        if (!cv.containsKey(UniversalStore.People.Media.USERID)) {
            cv.put(UniversalStore.People.Media.USERID, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.USERNAME)) {
            cv.put(UniversalStore.People.Media.USERNAME, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.DEPTID)) {
            cv.put(UniversalStore.People.Media.DEPTID, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.CELLPHONE)) {
            cv.put(UniversalStore.People.Media.CELLPHONE, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.MAIL)) {
            cv.put(UniversalStore.People.Media.MAIL, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.TELEPHONE1)) {
            cv.put(UniversalStore.People.Media.TELEPHONE1, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.TELEPHONE2)) {
            cv.put(UniversalStore.People.Media.TELEPHONE2, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.TELEPHONE3)) {
            cv.put(UniversalStore.People.Media.TELEPHONE3, "");
        }
        if (!cv.containsKey(UniversalStore.People.Media.INSERT_DATE)) {
            cv.put(UniversalStore.People.Media.INSERT_DATE, 0);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Returns the new rowid, or -1 on failure.
        long rowId = db.insert(PEOPLE_TABLE_NAME, "", cv);
        // AUTOINCREMENT ids start at 1, so success always yields a positive id; otherwise a
        // SQLException is thrown.
        if (rowId > 0) {
            peopleUri = ContentUris.withAppendedId(
                    UniversalStore.People.Media.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(peopleUri, null);
            return peopleUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int i = 0;
        if(!accept())
            return i;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PEOPLE_ALL:
                i = db.delete(PEOPLE_TABLE_NAME, where, whereArgs);
                break;
            case PEOPLE_ID:
                String peopleId = uri.getPathSegments().get(1);
                // Combines the id with any caller clause: id 4 and where userId=? give _id=4 AND
                // (userId=?).
                i = db.delete(
                        PEOPLE_TABLE_NAME,
                        UniversalStore.People.Media._ID
                                + "="
                                + peopleId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notice goes to the passed URI, even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        int i = 0;
        if(!accept())
            return i;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PEOPLE_ALL:
                i = db.update(PEOPLE_TABLE_NAME, values, where, whereArgs);
                break;
            case PEOPLE_ID:
                String peopleId = uri.getPathSegments().get(1);
                i = db.update(
                        PEOPLE_TABLE_NAME,
                        values,
                        UniversalStore.People.Media._ID + "="
                                + peopleId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }
    
    /**
     * Opens people.db at DATABASE_VERSION and creates or rebuilds the single table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names come from UniversalStore.People.Media, the same constants used by
            // projectionMap and the insert defaults.
            db.execSQL("CREATE TABLE " + PEOPLE_TABLE_NAME + " ("
                    + UniversalStore.People.Media._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + UniversalStore.People.Media.LOGINID + " INTEGER, "
                    + UniversalStore.People.Media.USERID + " TEXT, "
                    + UniversalStore.People.Media.USERNAME + " TEXT,"
                    + UniversalStore.People.Media.DEPTID + " TEXT, "
                    + UniversalStore.People.Media.DEPTNAME + " TEXT, "
                    + UniversalStore.People.Media.CELLPHONE + " TEXT,"
                    + UniversalStore.People.Media.MAIL + " TEXT,"
                    + UniversalStore.People.Media.TELEPHONE1 + " TEXT,"
                    + UniversalStore.People.Media.TELEPHONE2 + " TEXT,"
                    + UniversalStore.People.Media.TELEPHONE3 + " TEXT , "
                    + UniversalStore.People.Media.COMPANYID + " TEXT, "
                    + UniversalStore.People.Media.COMPANYNAME + " TEXT, "
                    + UniversalStore.People.Media.PHOTO + " TEXT, "
                    + UniversalStore.People.Media.USERCODE + " TEXT, "
                    + UniversalStore.People.Media.USERDUTY + " TEXT, "
                    + UniversalStore.People.Media.GENDER + " TEXT,"
                    + UniversalStore.People.Media.INSERT_DATE + " INTEGER"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version change discards all stored rows, because the table is dropped before
            // being recreated.
            db.execSQL("DROP TABLE IF EXISTS " + PEOPLE_TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * True only when external storage is mounted; every query, insert, delete and update checks it
     * before opening the database.
     */
    private boolean accept() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? true : false;
    }
}
