/*
 * Backs ContactsContract queries in tests with a private in-memory SQLite database. It holds a
 * contacts table, raw contacts linked to it, data rows linked to raw contacts, and views that join
 * them into the data, phones and emails shapes the app reads. addContact and setPhoto write rows
 * directly. query maps each matched URI onto a table or view and hands the caller's SQL parts
 * straight to SQLite, while every write through the provider API is ignored. The database is made
 * in onCreate, so each install() starts empty.
 */
package com.g123.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import org.robolectric.Robolectric;

/**
 * The phone's contacts for the tests (Robolectric has no contacts provider): an in-memory SQLite
 * database that serves Contacts, RawContacts, Data, Phone and Email URIs of
 * ContactsContract.AUTHORITY, running the app's own projection, selection, arguments and order.
 * A test calls {@link #install()} and adds the rows it needs with {@link #addContact}.
 */
public class PhoneContacts extends ContentProvider {
    /** The account type every added contact belongs to (the app skips contacts with none). */
    public static final String ACCOUNT_TYPE = "com.google";

    /**
     * Match codes for URIS; query and getType switch on them.
     */
    private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, RAW_CONTACT = 4, DATA = 5, DATA_ROW = 6,
            PHONES = 7, EMAILS = 8;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        URIS.addURI(a, "contacts", CONTACTS);
        // UriMatcher's # matches only digits, so contacts/5 is CONTACT, while a segment that is
        // not a number matches nothing here.
        URIS.addURI(a, "contacts/#", CONTACT);
        URIS.addURI(a, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(a, "raw_contacts/#", RAW_CONTACT);
        URIS.addURI(a, "data", DATA);
        URIS.addURI(a, "data/#", DATA_ROW);
        // "phones" and "emails" are not numbers, so these paths reach PHONES and EMAILS rather
        // than DATA_ROW.
        URIS.addURI(a, "data/phones", PHONES);
        URIS.addURI(a, "data/emails", EMAILS);
    }

    private SQLiteDatabase db;

    /** Registers a new, empty provider for ContactsContract.AUTHORITY and returns it. */
    public static PhoneContacts install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Robolectric builds and creates the provider under this authority, so resolver queries
        // for ContactsContract URIs reach this instance.
        return Robolectric.buildContentProvider(PhoneContacts.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        // Column names follow ContactsContract, so the app's projections and selections run
        // unchanged; only the columns listed here exist.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, name_raw_contact_id INTEGER,"
                + " photo_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        // These are inner joins. A data row shows only when its raw contact and that raw contact's
        // contact exist, and it then carries the contact's display name, photo_id and the account
        // fields.
        db.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " r.contact_id AS contact_id, c.display_name AS display_name,"
                + " c.name_raw_contact_id AS name_raw_contact_id, c.photo_id AS photo_id, d.mimetype AS mimetype,"
                + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data15 AS data15,"
                + " r.account_name AS account_name, r.account_type AS account_type"
                + " FROM data_rows d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
        // The mimetype constant is spliced in as a literal. This view keeps only phone rows, as
        // the emails view keeps only email rows.
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /**
     * Adds a contact of account {@link #ACCOUNT_TYPE} with a name and, where not null, a phone
     * number, an email address, a birthday and an anniversary ("yyyy-MM-dd", as the phone keeps
     * them). Returns the contact's _id.
     */
    public long addContact(String name, String phone, String email, String birthday, String anniversary) {
        return addContact(ACCOUNT_TYPE, name, phone, email, birthday, anniversary);
    }

    /** As {@link #addContact(String, String, String, String, String)}, in an account of this type (null: none). */
    public long addContact(String accountType, String name, String phone, String email, String birthday,
            String anniversary) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        // The contact row comes first because the raw contact needs its _id. name_raw_contact_id
        // is filled in afterwards, once the raw contact's own _id is known.
        long contactId = db.insert("contacts", null, c);
        ContentValues r = new ContentValues();
        r.put("contact_id", contactId);
        r.put("account_type", accountType);
        r.put("account_name", accountType == null ? null : "me@" + accountType);
        r.put("display_name", name);
        long rawId = db.insert("raw_contacts", null, r);
        db.execSQL("UPDATE contacts SET name_raw_contact_id = ? WHERE _id = ?", new Object[] { rawId, contactId });
        // Every contact gets a StructuredName row; the other kinds are added only when their
        // argument is not null.
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, name, null, null);
        if (phone != null) {
            // data1 holds the value itself, and the kind's type constant is stored as text in
            // data2.
            addData(rawId, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(Phone.TYPE_MOBILE), null);
        }
        if (email != null) {
            addData(rawId, Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_HOME), null);
        }
        if (birthday != null) {
            // Birthday and anniversary both use the Event mimetype and differ only in data2.
            addData(rawId, Event.CONTENT_ITEM_TYPE, birthday, String.valueOf(Event.TYPE_BIRTHDAY), null);
        }
        if (anniversary != null) {
            addData(rawId, Event.CONTENT_ITEM_TYPE, anniversary, String.valueOf(Event.TYPE_ANNIVERSARY), null);
        }
        return contactId;
    }

    /** Gives the contact a photo (a Photo data row whose _id becomes its photo_id); returns that _id. */
    public long setPhoto(long contactId, byte[] picture) {
        long rawId;
        // The contact must already exist, since its raw contact id is read from the first row of
        // this lookup.
        try (Cursor c = db.rawQuery("SELECT name_raw_contact_id FROM contacts WHERE _id = ?",
                new String[] { String.valueOf(contactId) })) {
            c.moveToFirst();
            rawId = c.getLong(0);
        }
        // The picture goes into data15 with no data1 or data2. The new data row's _id then becomes
        // the contact's photo_id.
        long photoId = addData(rawId, Photo.CONTENT_ITEM_TYPE, null, null, picture);
        db.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?", new Object[] { photoId, contactId });
        return photoId;
    }

    /** The database behind the provider, for rows addContact does not make. */
    public SQLiteDatabase database() {
        return db;
    }

    /**
     * Returns the _id that SQLite's insert gives the new data row; data3 is never set here.
     */
    private long addData(long rawId, String mimetype, String data1, String data2, byte[] data15) {
        ContentValues d = new ContentValues();
        d.put("raw_contact_id", rawId);
        d.put("mimetype", mimetype);
        d.put("data1", data1);
        d.put("data2", data2);
        d.put("data15", data15);
        return db.insert("data_rows", null, d);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (URIS.match(uri)) {
            case CONTACTS: table = "contacts"; break;
            // For an id URI, the id is folded into the selection by byId.
            case CONTACT: table = "contacts"; selection = byId(uri, selection); break;
            case RAW_CONTACTS: table = "raw_contacts"; break;
            case RAW_CONTACT: table = "raw_contacts"; selection = byId(uri, selection); break;
            case DATA: table = "data"; break;
            case DATA_ROW: table = "data"; selection = byId(uri, selection); break;
            case PHONES: table = "phones"; break;
            case EMAILS: table = "emails"; break;
            default: return null;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String byId(Uri uri, String selection) {
        // Example: contacts/5 with selection "display_name = ?" becomes "_id = 5 AND (display_name
        // = ?)". The brackets keep an OR in the caller's selection from escaping the id test; with
        // no selection, only "_id = 5" is used.
        String id = "_id = " + Long.parseLong(uri.getLastPathSegment());
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        switch (URIS.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            default: return null;
        }
    }

    /**
     * Writes through the provider change nothing: insert gives null, and delete and update report
     * zero rows. Tests add rows through addContact, setPhoto or database() instead.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
