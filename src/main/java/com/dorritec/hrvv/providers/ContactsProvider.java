/*
 * Serves one SQLite table of contact rows through the content provider API, so other components
 * reach it by URI rather than by opening the database. A static UriMatcher sorts each URI into the
 * whole table, one row by _id, or a name lookup; every operation then branches on that code and
 * throws IllegalArgumentException for anything else. The one DatabaseHelper, made in onCreate, is
 * shared by all operations. Every operation first checks accept(), returning null or 0 when
 * external storage is not mounted, and every write calls notifyChange so cursors opened by query,
 * which watch their URI, can reload.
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

public class ContactsProvider extends ContentProvider {
    private static final String DATABASE_NAME = "contacts.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CONTACTS_TABLE_NAME = "contacts";
    
    /**
     * Built once in the static block; the codes below are what match() returns, and the NO_MATCH
     * root makes any unregistered URI return NO_MATCH so it falls to the default branches.
     */
    private static final UriMatcher uriMatcher;
    
    private static final int CONTACTS_ALL = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_NAME = 3;
    /**
     * Maps each exposed column name to itself; handed to SQLiteQueryBuilder, it limits queries to
     * these columns, and a null projection selects all of them.
     */
    private static final HashMap<String, String> projectionMap;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UniversalStore.UNIVERSAL_CONTACTS_AUTHORITY,
                CONTACTS_TABLE_NAME, CONTACTS_ALL);
        uriMatcher.addURI(UniversalStore.UNIVERSAL_CONTACTS_AUTHORITY,
                CONTACTS_TABLE_NAME + "/#", CONTACTS_ID);
        uriMatcher.addURI(UniversalStore.UNIVERSAL_CONTACTS_AUTHORITY,
                CONTACTS_TABLE_NAME + "/name/#", CONTACTS_NAME);
        projectionMap = new HashMap<String, String>();
        projectionMap.put(UniversalStore.Contacts.ContactsColumns._ID, UniversalStore.Contacts.ContactsColumns._ID);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.NAME, UniversalStore.Contacts.ContactsColumns.NAME);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.TYPE, UniversalStore.Contacts.ContactsColumns.TYPE);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.POSITION, UniversalStore.Contacts.ContactsColumns.POSITION);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.MAIL, UniversalStore.Contacts.ContactsColumns.MAIL);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.CELLPHONE, UniversalStore.Contacts.ContactsColumns.CELLPHONE);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.TELEPHONE, UniversalStore.Contacts.ContactsColumns.TELEPHONE);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.GENDER, UniversalStore.Contacts.ContactsColumns.GENDER);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.BIRTHDAY, UniversalStore.Contacts.ContactsColumns.BIRTHDAY);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.BIRTHPLACE, UniversalStore.Contacts.ContactsColumns.BIRTHPLACE);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.USERCODE, UniversalStore.Contacts.ContactsColumns.USERCODE);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.DEPARTMENT, UniversalStore.Contacts.ContactsColumns.DEPARTMENT);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.HASCHILDREN, UniversalStore.Contacts.ContactsColumns.HASCHILDREN);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.ISEXPANDED, UniversalStore.Contacts.ContactsColumns.ISEXPANDED);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.LEVEL, UniversalStore.Contacts.ContactsColumns.LEVEL);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.NODEID, UniversalStore.Contacts.ContactsColumns.NODEID);
        projectionMap.put(UniversalStore.Contacts.ContactsColumns.PARENTID, UniversalStore.Contacts.ContactsColumns.PARENTID);
    }
    
    /**
     * Created in onCreate and used by every operation; the database file is opened and, when
     * needed, created or upgraded only on the first getReadableDatabase or getWritableDatabase
     * call.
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
        // With external storage not mounted, the caller gets a null cursor instead of an
        // exception.
        if(!accept())
            return c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CONTACTS_TABLE_NAME);
        
        switch (uriMatcher.match(uri)) {
            case CONTACTS_ALL:
                qb.setProjectionMap(projectionMap);
                break;
            case CONTACTS_ID:
                qb.setProjectionMap(projectionMap);
                qb.appendWhere(UniversalStore.Contacts.ContactsColumns._ID+"="+uri.getPathSegments().get(1));
                break;
            case CONTACTS_NAME:
                qb.setProjectionMap(projectionMap);
                qb.appendWhere(UniversalStore.Contacts.ContactsColumns.NAME + " like " + uri.getPathSegments().get(2));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The builder joins any filter added by appendWhere to the caller's selection with AND, so
        // both must hold.
        c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Registers the cursor for change notices on this URI, which insert, update and delete
        // send.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CONTACTS_ALL:
                return UniversalStore.Contacts.Media.CONTENT_TYPE;
            case CONTACTS_ID:
                return UniversalStore.Contacts.Media.CONTENT_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if(!accept())
            return null;
        Uri contactUri = null;
        // Only the table URI is accepted; inserting through a row or name URI throws.
        if (uriMatcher.match(uri) != CONTACTS_ALL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        ContentValues cv;
        if (initialValues != null) {
            // Works on a copy so the defaults added below never change the caller's ContentValues;
            // a null argument starts from an empty set.
            cv = new ContentValues(initialValues);
        } else {
            cv = new ContentValues();
        }
        // Make sure that the fields are all set
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.NAME)) {
            // Each of the 16 non-_id columns gets a default when absent: text columns get an empty
            // string and the three int columns get 0, so a new row has no NULL fields.
            cv.put(UniversalStore.Contacts.ContactsColumns.NAME, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.TYPE)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.TYPE, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.POSITION)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.POSITION, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.MAIL)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.MAIL, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.CELLPHONE)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.CELLPHONE, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.TELEPHONE)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.TELEPHONE, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.GENDER)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.GENDER, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.BIRTHDAY)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.BIRTHDAY, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.BIRTHPLACE)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.BIRTHPLACE, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.USERCODE)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.USERCODE, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.DEPARTMENT)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.DEPARTMENT, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.HASCHILDREN)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.HASCHILDREN, 0);
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.ISEXPANDED)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.ISEXPANDED, 0);
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.LEVEL)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.LEVEL, 0);
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.NODEID)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.NODEID, "");
        }
        if (!cv.containsKey(UniversalStore.Contacts.ContactsColumns.PARENTID)) {
            cv.put(UniversalStore.Contacts.ContactsColumns.PARENTID, "");
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row cannot be written.
        long rowId = db.insert(CONTACTS_TABLE_NAME, "", cv);
        // _id is AUTOINCREMENT, so a stored row always gets an id of 1 or more, and any value
        // below 1 means the insert failed.
        if (rowId > 0) {
            contactUri = ContentUris.withAppendedId(
                    UniversalStore.Contacts.Media.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(contactUri, null);
            return contactUri;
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
            case CONTACTS_ALL:
                // With a null where clause SQLiteDatabase.delete removes every row in the table.
                i = db.delete(CONTACTS_TABLE_NAME, where, whereArgs);
                break;
            case CONTACTS_ID:
                String contactId = uri.getPathSegments().get(1);
                // The id filter is combined with the caller's clause: id 12 and where name=? give
                // _id=12 AND (name=?), and the arguments still fill the ? marks.
                i = db.delete(
                        CONTACTS_TABLE_NAME,
                        UniversalStore.Contacts.ContactsColumns._ID
                                + "="
                                + contactId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the URI that was passed in, and does so even when no row was removed.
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
            case CONTACTS_ALL:
                // The count returned is the number of rows SQLiteDatabase.update changed.
                i = db.update(CONTACTS_TABLE_NAME, values, where, whereArgs);
                break;
            case CONTACTS_ID:
                // Segment 1 of contacts/<id> is the id text, joined into the clause the same way
                // as in delete.
                String contactId = uri.getPathSegments().get(1);
                i = db.update(
                        CONTACTS_TABLE_NAME,
                        values,
                        UniversalStore.Contacts.ContactsColumns._ID + "="
                                + contactId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the passed URI are told of a change even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }
    
    /**
     * Owns the contacts.db file at version 1; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower than this one.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names come from UniversalStore.Contacts.ContactsColumns, so projectionMap,
            // the insert defaults and this table must use the same constants.
            db.execSQL("CREATE TABLE " + CONTACTS_TABLE_NAME + " ("
                    + UniversalStore.Contacts.ContactsColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + UniversalStore.Contacts.ContactsColumns.NAME + " TEXT, "
                    + UniversalStore.Contacts.ContactsColumns.TYPE + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.POSITION + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.MAIL + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.CELLPHONE + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.TELEPHONE + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.GENDER + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.BIRTHDAY + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.BIRTHPLACE + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.USERCODE + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.DEPARTMENT + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.HASCHILDREN + " INTEGRE,"
                    + UniversalStore.Contacts.ContactsColumns.ISEXPANDED + " INTEGRE,"
                    + UniversalStore.Contacts.ContactsColumns.LEVEL + " INTEGRE,"
                    + UniversalStore.Contacts.ContactsColumns.NODEID + " TEXT,"
                    + UniversalStore.Contacts.ContactsColumns.PARENTID + " TEXT"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table with all its rows and rebuilds it empty; nothing is
            // carried over between versions.
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * True only when the external storage state equals MEDIA_MOUNTED; each public data method
     * checks this first.
     */
    private boolean accept() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? true : false;
    }
    
}
