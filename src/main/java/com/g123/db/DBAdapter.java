/*
 * Data access over the birthdaycard_DB database built by DatabaseHelperBdayAnniv: contacts with
 * birthdays and anniversaries, records of sent notifications, checked notification ids and
 * favorite cards. open must run first, since it sets the db field every other method uses, and it
 * also reruns the helper's onCreate, which recreates any missing table. Inserts return the new row
 * id, or -1 when the insert fails, for example on a duplicate primary key. Queries return raw
 * Cursors left to the caller to close, and close shuts the helper and its database.
 */
package com.g123.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {

    private final Context context;
    private DatabaseHelperBdayAnniv DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelperBdayAnniv(context);
    }

    public DBAdapter open() throws SQLException {
        // getWritableDatabase creates or upgrades the file as needed; the onCreate call afterwards
        // brings back tables that deleteAllFav or deleteAllNoti dropped.
        db = DBHelper.getWritableDatabase();
        DBHelper.onCreate(db);
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /*Insert your Contacts*/
    public long insertContacts(String fb_id, String fbUserName, String fbImageUrl, String phPicid, String firstName, String lastName, String fullName, String birthday, String anniversary, String email, String phoneNumber, String sourceType) {
        // Keys must match the Contacts schema, including last_name beside the camel-case names;
        // fb_id is the primary key, so an existing fb_id makes the insert fail and return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put("fb_id", fb_id);
        initialValues.put("fbUserName", fbUserName);
        initialValues.put("fbImageUrl", fbImageUrl);
        initialValues.put("phPicid", phPicid);
        initialValues.put("firstName", firstName);
        initialValues.put("last_name", lastName);
        initialValues.put("fullName", fullName);
        initialValues.put("birthday", birthday);
        initialValues.put("anniversary", anniversary);
        initialValues.put("email", email);
        initialValues.put("phoneNumber", phoneNumber);
        initialValues.put("sourceType", sourceType);

        return db.insert(DatabaseHelperBdayAnniv.contactsTable, null, initialValues);
    }

    /*Get Contacts*/
    public Cursor getContacts(String condn) {
        String query = "";
        // Any value other than "birth_" selects anniversaries.
        if (condn.equals("birth_")) {
            query = "fb_id,fbUserName,fbImageUrl,phPicid,firstName,last_name,fullName,birthday,anniversary,email,phoneNumber,sourceType" + ",strftime('%m/%d',birthday) as cc";
            // Only this WHERE clause reaches the query; it leaves out rows whose value is
            // 'not_present', empty or NULL, NULL because a comparison with NULL is never true.
            query = "birthday!='not_present' and birthday!=''";
        } else {
            query = "fb_id,fbUserName,fbImageUrl,phPicid,firstName,last_name,fullName,birthday,anniversary,email,phoneNumber,sourceType" + ",strftime('%m/%d',anniversary) as cc";
            query = "anniversary!='not_present' and anniversary!=''";
        }

        // Both branches order by birthday, anniversary lists included.
        return db.rawQuery("select * from " + DatabaseHelperBdayAnniv.contactsTable + " where " + query + " ORDER BY birthday", new String[]{});
    }

    /*Get Single Contact*/
    public Cursor getSingleContacts(String condn, String id) {
        String query = "";
        if (condn.equals("birth_")) {
            // The same filter as getContacts, narrowed to one fb_id bound as the only argument.
            query = "birthday!='not_present' and birthday!='' and fb_id=?";
        } else {
            query = "anniversary!='not_present' and anniversary!='' and fb_id=?";
        }

        return db.rawQuery("select * from " + DatabaseHelperBdayAnniv.contactsTable + " where " + query + " ORDER BY birthday", new String[]{String.valueOf(id)});
    }

    /*Will Delete Facebook or phone Contacts*/
    public void deleteFromContacts(String condition) {
        String source = "sourceType='fb'";

        // Exactly "fb" removes Facebook rows; any other value removes rows whose sourceType is
        // 'phone'.
        if (condition.equals("fb")) {
            source = "sourceType='fb'";
        } else {
            source = "sourceType='phone'";
        }

        db.delete(DatabaseHelperBdayAnniv.contactsTable, source, null);
    }

    /*Will Update friends*/
    public void updateContacts(String fid, String birthday, String anniversary, String email) {

        ContentValues cv = new ContentValues();
        cv.put("birthday", birthday);
        cv.put("anniversary", anniversary);
        cv.put("email", email);
        // Changes only birthday, anniversary and email on the row with this fb_id, and nothing
        // when no row has that id.
        db.update(DatabaseHelperBdayAnniv.contactsTable, cv, "fb_id=?", new String[]{String.valueOf(fid)});
    }

    /*Will Give you todays BDay*/
    public Cursor getTodaysBday(String date) {
        // Appending % turns LIKE into a prefix match on birthday; the cursor has one row holding
        // the count in column 0.
        return db.rawQuery("select COUNT(*) from " + DatabaseHelperBdayAnniv.contactsTable + " where birthday Like ?", new String[]{date + "%"});
    }

    /*Will Give you todays Anniversary*/
    public Cursor getTodaysAnnvrsry(String date) {
        // Same prefix count as getTodaysBday, taken over anniversaries.
        return db.rawQuery("select COUNT(*) from " + DatabaseHelperBdayAnniv.contactsTable + " where anniversary Like ?", new String[]{date + "%"});
    }

    /*Will Delete Single User*/
    public void deleteSingleContacts(String condition) {
        db.delete(DatabaseHelperBdayAnniv.contactsTable, "fb_id=?", new String[]{String.valueOf(condition)});
    }

    /*Insert Event Notification*/
    public long insertEventNotification(String cat_id, String title, String message, String eventDate, String EventOccurDate, String cardNo) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("cat_id", cat_id);
        initialValues.put("title", title);
        initialValues.put("message", message);
        initialValues.put("event_date", eventDate);
        initialValues.put("event_occur_date", EventOccurDate);
        initialValues.put("card_no", cardNo);

        // row_id is filled by AUTOINCREMENT, so the returned value is the new row_id.
        return db.insert("Notified_Event", null, initialValues);
    }

    /*GetEvent Notification*/
    public Cursor getEventNotification(String date) {
        // Exact match on event_date, unlike the prefix counts below.
        return db.rawQuery("select * from Notified_Event where event_date=?", new String[]{String.valueOf(date)});
    }

    /*Insert Bday Anniv Notification*/
    public long insertBdayAnnivNotification(String cid, String catNo, String title, String message, String eventDate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("contact_id", cid);
        initialValues.put("cat_id", catNo);
        initialValues.put("title", title);
        initialValues.put("message", message);
        initialValues.put("event_date", eventDate);

        return db.insert("Notified_Bday_Anniv", null, initialValues);
    }

    /*GetBday Anniv Notification*/
    public Cursor getBdayAnnivNotification(String date) {
        return db.rawQuery("select * from Notified_Bday_Anniv where event_date=?", new String[]{String.valueOf(date)});
    }

    /*All Month Events Notifications*/
    public Cursor getAllEventsNotis(String month1, String month2, String month3) {
        // One count of rows whose event_date starts with any of the three prefixes; each argument
        // gets its own %, so they match independently.
        return db.rawQuery("select COUNT(*) from Notified_Event where event_date Like ? OR event_date Like ? OR event_date Like ?", new String[]{month1 + "%", month2 + "%", month3 + "%"});
    }

    /*All Month Bday Anniv Notifications*/
    public Cursor getAllBdayAnnivNotis(String month1, String month2, String month3) {
        return db.rawQuery("select COUNT(*) from Notified_Bday_Anniv where event_date Like ? OR event_date Like ? OR event_date Like ?", new String[]{month1 + "%", month2 + "%", month3 + "%"});
    }

    /*Will Delete Event Notification*/
    public void deleteEventNotification(int row) {
        // The id sits in a quoted literal yet still matches the INTEGER row_id, because SQLite
        // applies the column's numeric affinity to the literal before comparing.
        db.delete("Notified_Event", "row_id='" + row + "'", null);
    }

    /*Will Delete Bday Anniv Notification*/
    public void deleteBdayAnnivNotification(int row) {
        db.delete("Notified_Bday_Anniv", "row_id='" + row + "'", null);
    }

    /*Insert Checked Bday|Anniv Notification*/
    public long insertCheckedNotification(String row_id) {
        ContentValues initialValues = new ContentValues();
        // row_id is the table's text primary key, so checking the same id twice returns -1 and
        // adds nothing.
        initialValues.put("row_id", row_id);
        return db.insert("Checked_Notification", null, initialValues);
    }

    /*Get Checked Bday|Anniv Notification*/
    public Cursor getCheckedNotification() {
        return db.rawQuery("select * from Checked_Notification", new String[]{});
    }

    /*Get Max row id*/
    public Cursor getMaxNotiId() {
        // Returns one row whose value is NULL when Notified_Event is empty.
        return db.rawQuery("select max(row_id) from Notified_Event", new String[]{});
    }

    /*Delete Favorite*/
    public void deleteFavorite(String cid) {
        db.delete("Favorite", "cardid=?", new String[]{String.valueOf(cid)});
    }

    /*Insert Favorite*/
    public long insertFavorite(String cid, String cardIcon, String cardDesc, String cardSent, String title, String views, String catName, String catId) {
        ContentValues initialValues = new ContentValues();

        // cardid is the primary key, so a card already among favorites is not added again and -1
        // is returned.
        initialValues.put("cardid", cid);
        initialValues.put("cardicon", cardIcon);
        initialValues.put("carddesc", cardDesc);
        initialValues.put("cardsent", cardSent);
        initialValues.put("cardtitle", title);
        initialValues.put("cardviews", views);
        initialValues.put("categoryname", catName);
        initialValues.put("categoryid", catId);

        return db.insert("Favorite", null, initialValues);
    }

    /*Get Favorite*/
    public Cursor getFavorite() {
        return db.rawQuery("select * from Favorite", new String[]{});
    }

    /*Will Delete all Favorite*/
    public void deleteAllFav() {
        // Drops rather than empties the table; it exists again only after the next open, whose
        // onCreate call recreates it.
        db.execSQL("drop table IF EXISTS Favorite");
    }

    /*Will Delete all Notification*/
    public void deleteAllNoti() {
        // All three tables come back empty on the next open through the onCreate probes.
        db.execSQL("drop table IF EXISTS Notified_Event");
        db.execSQL("drop table IF EXISTS Checked_Notification");
        db.execSQL("drop table IF EXISTS Notified_Bday_Anniv");
    }

}
