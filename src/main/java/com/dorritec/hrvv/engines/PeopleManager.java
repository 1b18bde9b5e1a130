/*
 * Keeps a per-login list of recently contacted people in the app's content provider. Every query
 * and write is scoped by loginId, which is read from the configuration as the current user's id,
 * so lists saved under different logins never mix. insertPeople either refreshes the insert_date
 * of an existing row or inserts a full row. getAllPeoples reads rows back newest insert_date
 * first, so the two together act as a most-recently-used list. removePeople deletes the row for
 * one person under the current login.
 */
package com.dorritec.hrvv.engines;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.providers.UniversalStore;

import java.util.ArrayList;
import java.util.List;

public final class PeopleManager {
    /**
     * Application context taken once, at construction; only its ContentResolver is used.
     */
    private Context context;

    private PeopleManager() {
        this.context = MainApplication.getContext();
    }

    private static PeopleManager instance;

    /**
     * Creates the single instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static PeopleManager instance() {
        if (null == instance) {
            instance = new PeopleManager();
        }
        return instance;
    }

    public void removePeople(People people) {

        ContentResolver resolver = context.getContentResolver();
        Uri uri = UniversalStore.People.Media.CONTENT_URI;

        // The placeholders are bound in order: first the current login id converted to a decimal
        // string, then the person's userId, so a person stored under another login is left
        // untouched.
        String where = "loginId = ? AND userId = ?";
        String[] whereArgs = new String[] { ConfigurationManager.instance()
                .getLong("hrvv.prefs.userid") + "",
                people.userId};
        // Removes every row matching the pair; if none matches, nothing changes.
        resolver.delete(uri, where, whereArgs);
    }

    public void insertPeople(People people) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = UniversalStore.People.Media.CONTENT_URI;

        // Only whether a row exists matters below, so these columns are fetched but never read.
        String[] projection = new String[] {
                "userId",
                "userName",
                "deptId",
                "cellphone",
                "mail",
                "telephone1",
                "telephone2",
                "telephone3", };

        String where = "loginId = ? AND userId = ?";

        String[] whereArgs = new String[] { ConfigurationManager.instance()
                .getLong("hrvv.prefs.userid") + "",
                people.userId};

        // Looks for an existing row for this login and person before choosing between update and
        // insert.
        Cursor cursor = resolver
                .query(uri, projection, where, whereArgs, null);

        // An existing row keeps all its stored details; only insert_date moves to now, which lifts
        // the person to the top of getAllPeoples' ordering.
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("insert_date", System
                    .currentTimeMillis());
            resolver.update(uri, values, where, whereArgs);
        } else {
            // A new row takes every field from the People object, plus loginId stored as a Long
            // and the current time in milliseconds.
            ContentValues values = new ContentValues();
            values.put("loginId", ConfigurationManager
                    .instance().getLong("hrvv.prefs.userid"));
            values.put("userId", people.userId);
            values.put("userName", people.userName);
            values.put("deptId", people.deptId);
            values.put("deptName", people.deptName);
            values.put("cellphone", people.cellphone);
            values.put("mail", people.mail);
            values.put("telephone1", people.telephone1);
            values.put("telephone2", people.telephone2);
            values.put("telephone3", people.telephone3);
            values.put("companyId", people.companyId);
            values.put("companyName", people.companyName);
            values.put("photo", people.photo);
            values.put("userCode", people.userCode);
            values.put("userDuty", people.userDuty);
            values.put("gender", people.gender);
            values.put("insert_date", System
                    .currentTimeMillis());
            resolver.insert(UniversalStore.People.Media.CONTENT_URI, values);
        }
        cursor.close();
    }

    public List<People> getAllPeoples() {

        // 获取联系人列表
        ContentResolver resolver = context.getContentResolver();
        Uri uri = UniversalStore.People.Media.CONTENT_URI;
        String[] projection = new String[] {
                "userId",
                "userName",
                "deptId",
                "deptName",
                "cellphone",
                "mail",
                "telephone1",
                "telephone2",
                "telephone3",
                "companyId",
                "companyName",
                "photo",
                "userCode",
                "userDuty",
                "gender", };
        // Restricts the list to rows saved under the current login.
        String where = "loginId = ?";

        String[] whereArgs = new String[] { ConfigurationManager.instance()
                .getLong("hrvv.prefs.userid")
                + "" };
        // The limit rides inside the sort clause handed to the provider, asking for at most ten
        // rows with the newest insert_date first.
        String sortOrder = "insert_date DESC LIMIT 10";

        // Stays null unless the query returns at least one row, so callers get null rather than an
        // empty list when nothing is stored.
        List<People> peoples = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, where, whereArgs,
                    sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                // Column indexes are looked up once, outside the loop, and reused for each row.
                int userIdIndex = cursor
                        .getColumnIndex("userId");
                int userNameIndex = cursor
                        .getColumnIndex("userName");
                int deptIdIndex = cursor
                        .getColumnIndex("deptId");
                int deptNameIndex = cursor
                        .getColumnIndex("deptName");

                int cellphoneIndex = cursor
                        .getColumnIndex("cellphone");
                int mailIndex = cursor
                        .getColumnIndex("mail");
                int telephone1Index = cursor
                        .getColumnIndex("telephone1");
                int telephone2Index = cursor
                        .getColumnIndex("telephone2");
                int telephone3Index = cursor
                        .getColumnIndex("telephone3");
                int companyIdIndex = cursor
                        .getColumnIndex("companyId");
                int companyNameIndex = cursor
                        .getColumnIndex("companyName");
                int photoIndex = cursor
                        .getColumnIndex("photo");
                int userCodeIndex = cursor
                        .getColumnIndex("userCode");
                int userDutyIndex = cursor
                        .getColumnIndex("userDuty");
                int genderIndex = cursor
                        .getColumnIndex("gender");

                peoples = new ArrayList<People>();
                // A fresh cursor sits before the first row, so moveToNext visits every row,
                // starting with the first.
                while (cursor.moveToNext()) {
                    People people = new People();
                    people.userId = cursor.getString(userIdIndex);
                    people.userName = cursor.getString(userNameIndex);
                    people.deptId = cursor.getString(deptIdIndex);
                    people.deptName = cursor.getString(deptNameIndex);

                    people.cellphone = cursor.getString(cellphoneIndex);
                    people.mail = cursor.getString(mailIndex);
                    people.telephone1 = cursor.getString(telephone1Index);
                    people.telephone2 = cursor.getString(telephone2Index);
                    people.telephone3 = cursor.getString(telephone3Index);
                    people.companyId = cursor.getString(companyIdIndex);
                    people.companyName = cursor.getString(companyNameIndex);
                    people.photo = cursor.getString(photoIndex);
                    people.userCode = cursor.getString(userCodeIndex);
                    people.userDuty = cursor.getString(userDutyIndex);
                    people.gender = cursor.getString(genderIndex);
                    peoples.add(people);
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return peoples;
    }
}
