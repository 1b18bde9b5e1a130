/*
 * Mirrors a list of Contact objects into the provider table at Media.CONTENT_URI and reads them
 * back by name. insertContacts clears the table and bulk-inserts the new rows, and query turns
 * each cursor row back into a Contact. toValues and toContact must keep the same column-to-field
 * mapping in step. The singleton keeps no data of its own; each call fetches the ContentResolver
 * from the application context.
 */
package com.dorritec.hrvv.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.providers.UniversalStore.Contacts.ContactsColumns;
import com.dorritec.hrvv.providers.UniversalStore.Contacts.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last fetched contact tree in providers.ContactsProvider for offline name search.
 */
public final class ProviderManager {

    private static ProviderManager instance;

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized ProviderManager instance() {
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    private ProviderManager() {
    }

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    /**
     * Replaces the stored contacts by the given ones.
     */
    public void insertContacts(List<Contact> contacts) {
        ContentResolver cr = resolver();
        // Delete and bulk insert are two separate provider calls, so a reader in between sees an
        // empty table; an empty list just leaves the table cleared.
        cr.delete(Media.CONTENT_URI, null, null);
        ContentValues[] values = new ContentValues[contacts.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = toValues(contacts.get(i));
        }
        cr.bulkInsert(Media.CONTENT_URI, values);
    }

    /**
     * People (type "user") whose name contains the query.
     */
    public List<Contact> queryContact(String query) {
        // The query is wrapped in % on both sides for a substring match, so "an" becomes "%an%";
        // any % or _ it contains also acts as a LIKE wildcard. Rows come back sorted by NAME.
        return query(ContactsColumns.NAME + " LIKE ? AND " + ContactsColumns.TYPE + " = 'user'", new String[] {"%" + query + "%"});
    }

    /**
     * The whole stored directory: companies, departments and people.
     */
    public List<Contact> queryAllContacts() {
        return query(null, null);
    }

    private List<Contact> query(String selection, String[] args) {
        List<Contact> contacts = new ArrayList<Contact>();
        // A null projection returns every column, which toContact needs because it looks up each
        // one by name.
        Cursor c = resolver().query(Media.CONTENT_URI, null, selection, args, ContactsColumns.NAME);
        // A provider may return a null cursor; that is treated as no rows.
        if (c == null) {
            return contacts;
        }
        try {
            while (c.moveToNext()) {
                contacts.add(toContact(c));
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    private static ContentValues toValues(Contact contact) {
        ContentValues cv = new ContentValues();
        // The display name in value is stored in the NAME column and id in NODEID; toContact
        // reverses both.
        cv.put(ContactsColumns.NAME, contact.value);
        cv.put(ContactsColumns.TYPE, contact.type);
        cv.put(ContactsColumns.POSITION, contact.position);
        cv.put(ContactsColumns.MAIL, contact.mail);
        cv.put(ContactsColumns.CELLPHONE, contact.cellphone);
        cv.put(ContactsColumns.TELEPHONE, contact.telephone);
        cv.put(ContactsColumns.GENDER, contact.gender);
        cv.put(ContactsColumns.BIRTHDAY, contact.birthday);
        cv.put(ContactsColumns.BIRTHPLACE, contact.birthplace);
        cv.put(ContactsColumns.USERCODE, contact.userCode);
        cv.put(ContactsColumns.DEPARTMENT, contact.department);
        // Booleans are stored as 1 or 0 and read back as true for any non-zero value.
        cv.put(ContactsColumns.HASCHILDREN, contact.hasChildren ? 1 : 0);
        cv.put(ContactsColumns.ISEXPANDED, contact.isExpanded ? 1 : 0);
        cv.put(ContactsColumns.LEVEL, contact.level);
        cv.put(ContactsColumns.NODEID, contact.id);
        cv.put(ContactsColumns.PARENTID, contact.parentId);
        return cv;
    }

    private static Contact toContact(Cursor c) {
        Contact contact = new Contact();
        contact.value = string(c, ContactsColumns.NAME);
        contact.type = string(c, ContactsColumns.TYPE);
        contact.position = string(c, ContactsColumns.POSITION);
        contact.mail = string(c, ContactsColumns.MAIL);
        contact.cellphone = string(c, ContactsColumns.CELLPHONE);
        contact.telephone = string(c, ContactsColumns.TELEPHONE);
        contact.gender = string(c, ContactsColumns.GENDER);
        contact.birthday = string(c, ContactsColumns.BIRTHDAY);
        contact.birthplace = string(c, ContactsColumns.BIRTHPLACE);
        contact.userCode = string(c, ContactsColumns.USERCODE);
        contact.department = string(c, ContactsColumns.DEPARTMENT);
        contact.hasChildren = c.getInt(c.getColumnIndexOrThrow(ContactsColumns.HASCHILDREN)) != 0;
        contact.isExpanded = c.getInt(c.getColumnIndexOrThrow(ContactsColumns.ISEXPANDED)) != 0;
        contact.level = c.getInt(c.getColumnIndexOrThrow(ContactsColumns.LEVEL));
        contact.id = string(c, ContactsColumns.NODEID);
        contact.parentId = string(c, ContactsColumns.PARENTID);
        return contact;
    }

    private static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing rather
        // than returning -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
