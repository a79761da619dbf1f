/*
 * Exercises DBAdapter against Robolectric's SQLite. It covers contacts split into birthday and
 * anniversary lists, the notification and favourite tables with their delete-all calls, and the
 * helper that copies a prebuilt database out of the installed APK. Each test gets an adapter
 * opened before it and closed after it. Counts are read through two helpers that close every
 * cursor they consume.
 */
package com.g123.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.g123.database.DatabaseHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** As the screens do: a new adapter, whose open() recreates the dropped tables. */
    private void reopen() {
        db.close();
        open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Returns the row count and closes the cursor, so a test can count a query inline without
     * leaving it open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Reads column 0 of the first row and closes the cursor. The queries passed here must return
     * at least one row, and its first column must hold the number the test checks.
     */
    private static int firstInt(Cursor c) {
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void contactsAreSplitByBirthdayAndAnniversaryAndDeletedBySource() {
        db.insertContacts("1", "", "", "", "Ann", "Lee", "Ann Lee", "05/14/1990", "not_present", "", "", "phone");
        db.insertContacts("2", "", "", "", "Bo", "Ray", "Bo Ray", "", "06/01/2010", "", "", "fb");
        // A second insert with id "1" is refused: the assertion expects -1 instead of a row id.
        assertEquals(-1, db.insertContacts("1", "", "", "", "", "", "dup", "", "", "", "", "phone"));

        // Contact 1 has only a birthday (its anniversary is "not_present"), and contact 2 has only
        // an anniversary (its birthday is ""). So each list is expected to hold one row.
        assertEquals(1, count(db.getContacts("birth_")));
        assertEquals(1, count(db.getContacts("anniv_")));
        assertEquals(1, count(db.getSingleContacts("birth_", "1")));
        assertEquals(0, count(db.getSingleContacts("birth_", "2")));

        // Lookups take the "MM/dd" part of the stored "MM/dd/yyyy" date. "05/14" finds Ann's
        // birthday, while "06/01" finds Bo's anniversary but no birthday.
        assertEquals(1, firstInt(db.getTodaysBday("05/14")));
        assertEquals(1, firstInt(db.getTodaysAnnvrsry("06/01")));
        assertEquals(0, firstInt(db.getTodaysBday("06/01")));

        // Giving contact 2 a birthday puts it in the birthday list too, which makes two rows.
        db.updateContacts("2", "07/04/1980", "06/01/2010", "bo@example.com");
        assertEquals(2, count(db.getContacts("birth_")));

        // Deleting by source "phone" removes only Ann; Bo, from "fb", stays until deleted by id.
        db.deleteFromContacts("phone");
        assertEquals(1, count(db.getContacts("birth_")));
        db.deleteSingleContacts("2");
        assertEquals(0, count(db.getContacts("birth_")));
    }

    @Test
    public void notificationsCountByMonthPrefixAndComeBackEmptyAfterDeleteAll() {
        db.insertEventNotification("7", "Xmas", "Send a card", "12/25/2026", "Dec 25", "100");
        db.insertEventNotification("8", "Other", "m", "11/02/2026", "Nov 02", "101");
        db.insertBdayAnnivNotification("1", "birth_", "Ann's Birthday", "Wish now", "12/25/2026");

        assertEquals(1, count(db.getEventNotification("12/25/2026")));
        // Months are matched by the "MM/" prefix. "12/" and "11/" pick up both event rows and
        // "10/" matches none; of the birthday prefixes only "12/" matches.
        assertEquals(2, firstInt(db.getAllEventsNotis("12/", "11/", "10/")));
        assertEquals(1, firstInt(db.getAllBdayAnnivNotis("12/", "01/", "02/")));
        // Two event rows were inserted, so the test expects 2 as the highest notification id.
        assertEquals(2, firstInt(db.getMaxNotiId()));

        // Id 1 is the Xmas row, the first one inserted, so its date no longer finds anything.
        db.deleteEventNotification(1);
        assertEquals(0, count(db.getEventNotification("12/25/2026")));

        db.insertCheckedNotification("2");
        assertEquals(1, count(db.getCheckedNotification()));
        db.deleteAllNoti();
        // deleteAllNoti leaves the tables for the next open() to recreate, so the checks run on a
        // new adapter.
        reopen();
        assertEquals(0, count(db.getCheckedNotification()));
        assertEquals(0, count(db.getBdayAnnivNotification("12/25/2026")));
    }

    @Test
    public void favoritesAreAddedRemovedAndCleared() {
        db.insertFavorite("c1", "icon", "desc", "2026", "Title", "5", "Birthday", "10");
        db.insertFavorite("c2", "icon", "desc", "2026", "Title 2", "5", "Birthday", "10");
        db.deleteFavorite("c1");
        assertEquals(1, count(db.getFavorite()));
        db.deleteAllFav();
        // As with notifications, the cleared table is checked through a new adapter.
        reopen();
        assertEquals(0, count(db.getFavorite()));
    }

    /** The prebuilt database ships in the APK, which the platform may install under any folder. */
    @Test
    public void prebuiltDatabaseIsCopiedOutOfTheInstalledApk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A real SQLite file with one friends row is built first. Its bytes are then zipped under
        // assets/ with the helper's database name.
        File built = new File(app.getCacheDir(), "built.sqlite");
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(built, null);
        sql.execSQL("create table friends(name text)");
        sql.execSQL("insert into friends values('Ann')");
        sql.close();
        // The APK sits under folder names unlike a usual install path, so the test shows that the
        // copy follows getPackageCodePath wherever it points.
        File apk = new File(app.getCacheDir(), "~~r4nd0m==/com.g123-x1y2==/base.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + DatabaseHelper.DB_NAME));
            zip.write(Files.readAllBytes(built.toPath()));
        }
        // Only getPackageCodePath is overridden. The helper is built on its own daemon thread, so
        // a start that never finishes fails the test after 20 seconds instead of blocking the run.
        Thread start = new Thread(() -> new DatabaseHelper(new ContextWrapper(app) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        }));
        start.setDaemon(true);
        start.start();
        start.join(20000);
        assertFalse("the first start hangs", start.isAlive());
        // The static query reads from the copied database, so getting "Ann" back shows the assets
        // entry reached the helper's file.
        assertEquals("Ann", DatabaseHelper.get("select name from friends")[0][0].value);
    }
}
