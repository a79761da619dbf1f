/*
 * Declares the five-table birthdaycard_DB schema and keeps it present by probing each table, not
 * by version checks alone. onCreate queries each table's expected columns and, when the query
 * throws, drops and recreates that table, so it can run on every open without touching tables that
 * pass. On an upgrade to a higher version, onUpgrade rebuilds every table except Contacts and then
 * runs the same probes, so contacts survive while notifications, checked ids and favorites are
 * cleared.
 */
package com.g123.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperBdayAnniv extends SQLiteOpenHelper {

    /**
     * File name that SQLiteOpenHelper opens; DBAdapter reaches it only through this helper.
     */
    static final String dbName = "birthdaycard_DB";
    /**
     * Package-visible so DBAdapter builds its SQL with the same table name.
     */
    static final String contactsTable = "Contacts";

    /**
     * fb_id is the only key and is what DBAdapter uses for single-contact lookups, updates and
     * deletes; SQLite does not enforce the date type, and DBAdapter matches these columns as text
     * with LIKE prefixes.
     */
    private static final String create_contactsTable =
            "create table Contacts "
                    + "(fb_id text primary key,"
                    + "fbUserName text,"
                    + "fbImageUrl text,"
                    + "phPicid text,"
                    + "firstName text,"
                    + "last_name text,"
                    + "fullName text,"
                    + "birthday date,"
                    + "anniversary date,"
                    + "email text,"
                    + "phoneNumber text,"
                    + "sourceType text)";

    private static final String drop_contactsTable =
            "drop table IF EXISTS Contacts";

    /**
     * row_id comes from AUTOINCREMENT and is the id DBAdapter deletes by and reads back through
     * getMaxNotiId.
     */
    private static final String create_notifiedeventTable =
            "create table Notified_Event "
                    + "(row_id INTEGER PRIMARY KEY   AUTOINCREMENT  NOT NULL,"
                    + "cat_id text,"
                    + "title text,"
                    + "message text,"
                    + "event_date date,"
                    + "event_occur_date text,"
                    + "card_no text)";

    private static final String drop_notifiedeventTable =
            "drop table IF EXISTS Notified_Event";

    private static final String create_notifiedbdayannivTable =
            "create table Notified_Bday_Anniv "
                    + "(row_id INTEGER PRIMARY KEY   AUTOINCREMENT  NOT NULL,"
                    + "contact_id text,"
                    + "cat_id text,"
                    + "title text,"
                    + "message text,"
                    + "event_date date)";

    private static final String drop_notifiedbdayannivTable =
            "drop table IF EXISTS Notified_Bday_Anniv";

    /**
     * Holds notification row ids as text; the primary key stores each id at most once.
     */
    private static final String create_checked_notificationTable =
            "create table Checked_Notification "
                    + "(row_id text PRIMARY KEY)";

    private static final String drop_checked_notificationTable =
            "drop table IF EXISTS Checked_Notification";

    private static final String create_favoriteTable =
            "create table Favorite "
                    + "(cardid text primary key,"
                    + "cardicon text,"
                    + "carddesc text,"
                    + "cardsent text,"
                    + "cardtitle text,"
                    + "cardviews text,"
                    + "categoryname text,"
                    + "categoryid text)";

    private static final String drop_favoriteTable =
            "drop table IF EXISTS Favorite";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which clears every
     * table except Contacts.
     */
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelperBdayAnniv(Context context) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //Table -----Contacts
        try {
            // This query is only a probe: it throws when the table or any listed column is
            // missing, and that triggers drop and create. Its cursor is closed unread.
            db.query(contactsTable, new String[]{"fb_id",
                    "fbUserName",
                    "fbImageUrl",
                    "phPicid",
                    "firstName",
                    "last_name",
                    "fullName",
                    "birthday",
                    "anniversary",
                    "email",
                    "phoneNumber",
                    "sourceType"}, null, null, null, null, null).close();

        } catch (Exception e) {
            // Dropping first removes a table that exists with other columns, so the create does
            // not fail on an existing name.
            db.execSQL(drop_contactsTable);
            db.execSQL(create_contactsTable);
        }

        //Table -----Notified_Event
        try {
            // Same probe for Notified_Event; row_id is not listed, so only the other columns are
            // checked.
            db.query("Notified_Event", new String[]{"cat_id",
                    "title",
                    "message",
                    "event_date",
                    "event_occur_date",
                    "card_no"}, null, null, null, null, null).close();

        } catch (Exception e) {
            db.execSQL(drop_notifiedeventTable);
            db.execSQL(create_notifiedeventTable);
        }

        //Table -----Notified_Bday_Anniv
        try {
            db.query("Notified_Bday_Anniv", new String[]{"contact_id",
                    "cat_id",
                    "title",
                    "message",
                    "event_date"}, null, null, null, null, null).close();

        } catch (Exception e) {
            db.execSQL(drop_notifiedbdayannivTable);
            db.execSQL(create_notifiedbdayannivTable);
        }

        //Table -----Checked_Notification
        try {
            db.query("Checked_Notification", new String[]{"row_id"}, null, null, null, null, null).close();

        } catch (Exception e) {
            db.execSQL(drop_checked_notificationTable);
            db.execSQL(create_checked_notificationTable);
        }


        //Table -----Favorite
        try {
            db.query("Favorite", new String[]{"cardid",
                    "cardicon",
                    "carddesc",
                    "cardsent",
                    "cardtitle",
                    "cardviews",
                    "categoryname",
                    "categoryid"}, null, null, null, null, null).close();

        } catch (Exception e) {
            db.execSQL(drop_favoriteTable);
            db.execSQL(create_favoriteTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // For a raise such as 1 to 2, the four non-contact tables are dropped and rebuilt empty,
        // while Contacts keeps its rows.
        if (newVersion > oldVersion) {
            db.execSQL(drop_notifiedeventTable);
            db.execSQL(drop_notifiedbdayannivTable);
            db.execSQL(create_notifiedeventTable);
            db.execSQL(create_notifiedbdayannivTable);

            db.execSQL(drop_checked_notificationTable);
            db.execSQL(create_checked_notificationTable);

            db.execSQL(drop_favoriteTable);
            db.execSQL(create_favoriteTable);
        }
        // Runs outside the if, so the probes also create or rebuild Contacts when it is missing or
        // its columns differ.
        onCreate(db);

    }

}
