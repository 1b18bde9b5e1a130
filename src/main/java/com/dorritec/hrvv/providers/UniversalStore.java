package com.dorritec.hrvv.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UniversalStore {
    public static final String UNIVERSAL_PEOPLE_AUTHORITY = "com.dorritec.hrvv.providers.People";
    public static final String UNIVERSAL_CONTACTS_AUTHORITY = "com.dorritec.hrvv.providers.Contacts";
    public static final String CONTENT_UNIVERSAL_PEOPLE_AUTHORITY_SLASH = "content://"
            + UNIVERSAL_PEOPLE_AUTHORITY + "/";
    public static final String CONTENT_UNIVERSAL_CONTACTS_AUTHORITY_SLASH = "content://"
            + UNIVERSAL_CONTACTS_AUTHORITY + "/";
    
    public static final class Contacts {
        /**
         * Through ContactsColumns this class also exposes every contacts column name, including
         * _ID from BaseColumns.
         */
        public static final class Media implements ContactsColumns {
            public static final Uri CONTENT_URI = getContentUri("contacts");
            /**
             * The text after the authority is the same as the row pattern registered in the
             * provider's UriMatcher.
             */
            public static final Uri CONTENT_URI_ITEM = getContentUri("contacts/#");
            public static final Uri CONTENT_URI_NAME_ITEM = getContentUri("contacts/name/#");
            /**
             * The list and item MIME types returned by ContactsProvider.getType.
             */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/contacts";
            public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/contacts";
            
            public static final Uri getContentUri(String path) {
                return Uri.parse(CONTENT_UNIVERSAL_CONTACTS_AUTHORITY_SLASH
                        + path);
            }
        }
        
        /**
         * Column names for the contacts table; the table's own key column is _ID, "_id", from
         * BaseColumns.
         */
        public static interface ContactsColumns extends BaseColumns {
            public static final String NAME = "name";
            public static final String TYPE = "type";
            public static final String POSITION = "position";
            public static final String MAIL = "mail";
            public static final String CELLPHONE = "cellphone";
            public static final String TELEPHONE = "telephone";
            public static final String GENDER = "gender";
            public static final String BIRTHDAY = "birthday";
            public static final String BIRTHPLACE = "birthplace";
            public static final String USERCODE = "userCode";
            public static final String DEPARTMENT = "department";
            public static final String HASCHILDREN = "hasChildren";
            public static final String ISEXPANDED = "isExpanded";
            public static final String LEVEL = "level";
            /**
             * This column is named "id", a separate column from the "_id" key.
             */
            public static final String NODEID = "id";
            public static final String PARENTID = "parentId";
        }
    }
    
    public static final class People {
        /**
         * Through PeopleColumns this class exposes all people column names, and PeopleProvider
         * reads them from here.
         */
        public static final class Media implements PeopleColumns {
            public static final Uri CONTENT_URI = getContentUri("people");
            public static final Uri CONTENT_URI_ITEM = getContentUri("people/#");
            /**
             * Returned by PeopleProvider.getType for the table and row URIs.
             */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/people";
            public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/people";
            
            /**
             * Joins the people authority prefix and the path, then parses the result into a Uri.
             */
            public static final Uri getContentUri(String path) {
                return Uri.parse(CONTENT_UNIVERSAL_PEOPLE_AUTHORITY_SLASH
                        + path);
            }
        }
        
        /**
         * The strings here are the actual column names in the people table, so renaming one
         * changes the schema.
         */
        public static interface PeopleColumns extends BaseColumns {
            public static final String LOGINID = "loginId";
            public static final String USERID = "userId";
            public static final String USERNAME = "userName";
            public static final String DEPTID = "deptId";
            public static final String DEPTNAME = "deptName";
            public static final String CELLPHONE = "cellphone";
            public static final String MAIL = "mail";
            public static final String TELEPHONE1 = "telephone1";
            public static final String TELEPHONE2 = "telephone2";
            public static final String TELEPHONE3 = "telephone3";
            public static final String COMPANYID = "companyId";
            public static final String COMPANYNAME = "companyName";
            public static final String PHOTO = "photo";
            public static final String USERCODE= "userCode";
            public static final String USERDUTY = "userDuty";
            public static final String GENDER = "gender";
            public static final String INSERT_DATE = "insert_date";
        }
    }
}
