package com.briredor.model.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens coupons.db from the app's databases directory. When no openable file is
 * there, the file is seeded from the bundled asset of the same name.
 */
public class DatabaseHelperTmp extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelperTmp.class.getSimpleName();

    private static String DB_PATH = "/data/data/com.briredor.snipsnapapp/databases/";

    private SQLiteDatabase myDataBase;

    private final Context myContext;
    /*
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DatabaseHelperTmp(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the helper only creates the file, and the
        // schema comes from the copied asset.
        super(context, CouponsDB.DATABASE_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(CouponsDB.DATABASE_NAME).getParent() + "/";

    }

    /*
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();
        SQLiteDatabase db_Read = null;

        if (!dbExist) {
            // getReadableDatabase creates the databases directory and an empty file, so
            // copyDataBase has a place to write; the copy then overwrites that file.
            db_Read = this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                db_Read.close();
                db_Read = null;
                myContext.deleteDatabase(CouponsDB.DATABASE_NAME);
            } finally {
                if (db_Read != null)
                    db_Read.close();
            }
        }

    }

    /*
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        // Any SQLiteException on open, for a missing or unreadable file alike, counts as "does not
        // exist".
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + CouponsDB.DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            // database doesn't exist yet.
        } finally {
            Log.e(TAG, "checkDB = " + checkDB);
            if (checkDB != null) {
                checkDB.close();
            }
        }

        // A non-null checkDB only records that the open succeeded; the handle is already closed by
        // this point.
        return checkDB != null ? true : false;
    }

    /*
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(CouponsDB.DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + CouponsDB.DATABASE_NAME;

        try {
            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                // Close the streams
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

    }

    /**
     * Keeps a read-only handle in myDataBase, which close() releases.
     */
    public void openDataBase() throws SQLException {

        // Open the database
        String myPath = DB_PATH + CouponsDB.DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        // The read-only handle from openDataBase is closed first, then the helper's own database.
        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
