/*
 * Sets up the same bundled database by copying it from the app's assets to
 * Appconstants.DATABASE_PATH plus the database name, then serves queries through one static
 * handle. createDataBase copies only when checkDataBase cannot open the target file read-write;
 * openDataBase then opens or reopens the static handle that get uses. get converts query rows into
 * column name/value pairs and returns three named columns as byte arrays. deleteDir is a
 * standalone recursive file delete.
 */
package com.g123.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.g123.util.Appconstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper_old extends SQLiteOpenHelper {

    public static SQLiteDatabase _database;
    public static String apstorphe = "'", sep = ",";
    private final Context myContext;

    public DatabaseHelper_old(Context context) {
        // Version is fixed at 1 and both callbacks are empty, so the helper itself never alters
        // the copied file.
        super(context, Appconstants.DATABASE_NAME, null, 1);
        this.myContext = context;
    }

    public void createDataBase() throws Exception {
        // Copies only when the file is missing or will not open; a file that opens is never
        // replaced here.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            try {
                copyDataBase();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME;
            // Any SQLiteException, such as a missing file, leaves checkDB null and counts as
            // absent; a file that opens is closed straight away.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        } catch (SQLiteException e) {

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled. This is done by transfering byte
     * stream.
     */
    public void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(Appconstants.DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2048];
        int length;
        // Stops on the first read that returns 0 or less, which for this stream means end of
        // input.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens when no handle exists or the last one is closed; any exception is swallowed, so
     * callers can get null back.
     */
    public static SQLiteDatabase openDataBase() throws SQLException {

        //Open the database
        try {
            if (_database == null) {
                String myPath = Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME;
                _database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            } else if (_database.isOpen() == false) {

                String myPath = Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME;
                _database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

            }
        } catch (Exception e) {

        }
        return _database;

    }

    /**
     * Closes but keeps the reference, so the isOpen check in openDataBase reopens it later.
     */
    public static void closedatabase() {
        if (_database != null)
            _database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Returns null when no handle exists, when the query gives no rows, or on any error, which is
     * only printed.
     */
    public static DictionaryEntry[][] get(String sql) {
        DictionaryEntry[][] result = null;
        if (_database != null) {

            try {
                openDataBase();
                Cursor c = _database.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    result = new DictionaryEntry[c.getCount()][];
                    int cursorIndex = 0;
                    do {
                        String[] columnNames = c.getColumnNames();
                        DictionaryEntry[] elems = new DictionaryEntry[columnNames.length];
                        for (int i = 0; i < columnNames.length; i++) {
                            DictionaryEntry dc = new DictionaryEntry();
                            dc.key = columnNames[i];
                            int columnIndex = c.getColumnIndex(dc.key);
                            // Columns named barcode, Image or ImageLarge are read as byte arrays
                            // and all others as Strings, which is why DictionaryEntry.value is an
                            // Object.
                            if (dc.key.equals("barcode") || dc.key.equals("Image") || dc.key.equals("ImageLarge")) {
                                dc.value = c.getBlob(columnIndex);
                            } else {
                                dc.value = c.getString(columnIndex);
                            }
                            elems[i] = dc;
                        }
                        result[cursorIndex++] = elems;
                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes a tree depth-first, children before the directory itself. Returns false at the first
     * child that cannot be deleted, leaving the rest in place; a plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


}
