/*
 * Keeps a prebuilt SQLite database, shipped as an asset inside the APK, as a file in the app's
 * files directory, and serves raw queries on it through one shared static handle. The constructor
 * sets the file path and the preference store, then initDB either opens the existing file or
 * copies it fresh from the APK. It copies when the file is absent or when the app's version code
 * differs from the one stored in default shared preferences. After a full copy the handle is
 * opened and the version saved, so the next launch of the same build just opens the file. Static
 * get and openDataBase rely on a helper having been constructed first, since they read the static
 * path and handle.
 */
package com.g123.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.g123.util.Appconstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Process-wide handle shared by every instance and static method; null until the first open,
     * and still referenced after closedatabase so openDataBase can reopen it.
     */
    private static SQLiteDatabase sqliteDatabase;
    private static Context myContext;
    public static String DATABASE_PATH;
    public static final String DB_NAME = Appconstants.DATABASE_NAME;
    /**
     * Replaced in the constructor by the app's version code, then compared with the stored value
     * to decide whether to copy again.
     */
    private static int DB_VERSION = 1;
    private static final String DB_KEY = "db_key";

    public DatabaseHelper(Context context) {
        // The helper's version is the app's version code, but the static methods below open
        // DATABASE_PATH directly rather than through this helper.
        super(context, DB_NAME, null, getVersionCode(context));
        this.DB_VERSION = getVersionCode(context);
        myContext = context;
        // Same file that copyDataBase writes through openFileOutput, which places DB_NAME in the
        // files directory.
        DATABASE_PATH = myContext.getFilesDir().toString() + "/" + DB_NAME;
        // Must be set before initDB runs, because getVersion and saveVersion read this store.
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(myContext);
        initDB();
    }

    private void initDB() {
        if (isDbExists()) {
            // Example: a stored 5 with a version code of 7 leads to a fresh copy, after which 7 is
            // stored; a matching code just opens the file.
            if (getVersion() != DB_VERSION) {
                myContext.deleteDatabase(DATABASE_PATH);
                copyDataBase();
            } else {
                openDataBase();
            }
        } else {
            copyDataBase();
        }
    }

    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;

    private int getVersion() {
        // Returns 1 when nothing has been saved yet; a missing file is caught earlier by
        // isDbExists.
        return sharedPreference.getInt(DB_KEY, 1);
    }

    private void saveVersion() {
        editor = sharedPreference.edit();
        editor.putInt(DB_KEY, DB_VERSION);
        editor.commit();
    }

    private boolean isDbExists() {
        File db = new File(DATABASE_PATH);
        return db.exists();
    }

    public static SQLiteDatabase openDataBase() throws SQLException {
        // Opens a handle both when none exists and when an earlier one was closed, so callers may
        // call this repeatedly.
        if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
            sqliteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }
        return sqliteDatabase;
    }

    public synchronized static void closedatabase() {
        if (sqliteDatabase != null)
            sqliteDatabase.close();
    }

    public static int getVersionCode(Context context) {
        // Stays -1 if the package lookup throws, because the exception is ignored.
        int v = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            v = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }

    /**
     * Runs the SQL and turns each row into an array of column name/value pairs, every value read
     * as a String. Returns null when no handle was ever opened, when the query gives no rows, or
     * when it throws, the error being only printed. Example: two rows of three columns give a 2 by
     * 3 array.
     */
    public synchronized static DictionaryEntry[][] get(String sql) {
        DictionaryEntry[][] result = null;
        if (sqliteDatabase != null) {

            try {
                // Reopens a handle that closedatabase left closed.
                openDataBase();
                Cursor c = sqliteDatabase.rawQuery(sql, null);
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
                            dc.value = c.getString(columnIndex);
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

    public void copyDataBase() {
        try {
            ZipFile zipfile = null;
            ZipEntry zipentry = null;
            boolean ziploaded = false;

            // Try the installed APK paths until one with the bundled database is found
            int i = 0;
            // Tries the APK where the platform installed it, then the plain APK name with "-1",
            // "-2" and so on; the first path exists wherever the APK was put, so the loop ends.
            while (!ziploaded) {
                try {
                    String indexstr = "";
                    if (i != 0) {
                        indexstr = "-" + i;
                    }
                    zipfile = new ZipFile(i == 0 ? myContext.getPackageCodePath() : "/data/app/" + myContext.getPackageName() + indexstr + ".apk");
                    zipentry = zipfile.getEntry("assets/" + DB_NAME);
                    ziploaded = true;
                } catch (Exception err) {
                    ziploaded = false;
                }
                i++;
            }

            InputStream inputStream = zipfile.getInputStream(zipentry);

            // MODE_PRIVATE output overwrites any earlier file of the same name, so a version
            // change replaces the whole database.
            OutputStream outputStream = myContext.openFileOutput(DB_NAME, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 only at end of stream; a zero-length read writes nothing and loops
            // again.
            while ((length = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, length);
            }

            //Close the streams
            inputStream.close();
            outputStream.close();

            // Opens the shared handle on the new copy so get works straight after construction.
            openDataBase();
            // Recorded only after a whole copy; a failed copy leaves the version unsaved.
            saveVersion();

        } catch (Exception e) {
            // Failures are printed, not thrown, so the constructor finishes even when nothing was
            // copied or opened.
            e.printStackTrace();
        }
    }

    /**
     * Empty because the schema comes from the copied file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
