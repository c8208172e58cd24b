package com.cs.android.scale.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database helper. Manages database creation and version management.
 */
public class ObjectDbHelper extends SQLiteOpenHelper {

    /**
     * The database name
     */
    private static final String DATABASE_NAME = "scale.db";

    /**
     * The database version. Increase this, when database structure is changed.
     * Will call the methods onUpgrade and onDowngrade.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Tag for the log messages
     */
    protected static final String LOG_TAG = ObjectDbHelper.class.getSimpleName();

    /**
     * Static field that is set by every constructor. All instances share the last value written.
     */
    private static String DATABASE_PATH = "";

    private SQLiteDatabase myDatabase;

    private final Context myContext;

    /**
     * Constructs a new {@link ObjectDbHelper}.
     *
     * @param context of the app
     */
    public ObjectDbHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The folder where SQLiteOpenHelper keeps the file. checkDataBase and copyDataBase look
        // for the file here.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        this.myContext = context;
        // Runs from the constructor, so creating a helper may do file I/O and may throw Error.
        this.createDataBase();
    }

    /**
     * Creates a empty database on the system and rewrites it with my own database.
     */
    public void createDataBase() {

        // The bundled file is copied only when no database opens at the path, so the user's
        // existing data is never overwritten.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            //make it on the physical device so that we can start writing into it
            getReadableDatabase();
            // Closes the helper's connection before the file is overwritten underneath it.
            close();
            try {

                copyDataBase();
            } catch (IOException ioException) {
                // Wraps the IOException in an Error, which callers catching Exception will not
                // catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        // Stays null if opening fails. The null check below turns that into the result.
        SQLiteDatabase checkDb = null;

        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            // Opened read-only so the check itself never creates the file.
            checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException sqle) {
            //database does't exist yet.
        }

        if (checkDb != null) {

            checkDb.close();
        }

        return checkDb != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and opened.
     */
    private void copyDataBase() throws IOException {

        //Open my local db as the input stream
        InputStream input = myContext.getAssets().open(DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;

        //Open the empty db as the output stream
        OutputStream output = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream. The loop also stops on a read of 0 bytes.
        while ((length = input.read(buffer)) > 0) {
            // Writes only the bytes actually read, which matters for the final partial buffer.
            output.write(buffer, 0, length);
        }

        //Close the streams
        output.flush();
        // The streams are not closed if a read or write throws partway through.
        output.close();
        input.close();
    }

    /**
     * Opens the database.
     */
    public void openDataBase() throws SQLException {

        //Open the database
        String myPath = DATABASE_PATH + DATABASE_NAME;
        // Keeps this connection in myDatabase so that close() can release it along with the
        // helper's own connection.
        myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Called when the database is created for the FIRST time.
     * If a database already exists on disk with the same DATABASE_NAME, this method will NOT be called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create a String that contains the SQL statement to create the user_objects table
        String SQL_CREATE_USER_OBJECTS_TABLE = "CREATE TABLE " + ObjectContract.UserObjectEntry.TABLE_NAME
                + " (" + ObjectContract.UserObjectEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_NAME + " TEXT NOT NULL,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_SHAPE + " INTEGER NOT NULL DEFAULT 0,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_SIZE + " NUMERIC NOT NULL,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_UNIT + " INTEGER NOT NULL DEFAULT 0,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_COLOR + " TEXT NOT NULL,"
                + ObjectContract.UserObjectEntry.COLUMN_OBJECT_DESCRIPTION + " TEXT);";
        // Execute the SQL statement
        db.execSQL(SQL_CREATE_USER_OBJECTS_TABLE);
    }

    /**
     * This is called when the database needs to be upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int sqLiteDatabaseVersionOld, int sqLiteDatabaseVersionNew) {

        // Runs only when upgrading from version 1, and then only on the objects table. Each size
        // is in the units of that row's unit column.
        if (sqLiteDatabaseVersionOld == 1) {
            // Update deprecated scales
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 115820000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100033");
            // The sizes in these updates go beyond the int range, so they must stay literals in
            // the SQL text rather than int values.
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 216400000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100034");
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 455800000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100035");
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 1557000000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100036");
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 2858000000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100037");
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 5742000000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100038");
            sqLiteDatabase.execSQL("UPDATE " + ObjectContract.ObjectEntry.TABLE_NAME + " SET "
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + " = 8996000000000 WHERE " + ObjectContract.ObjectEntry._ID + " = 100039");
            // Add new records
            String insertSql = "INSERT INTO " + ObjectContract.ObjectEntry.TABLE_NAME + " ("
                    + ObjectContract.ObjectEntry._ID + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_NAME + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SHAPE + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_UNIT + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_COLOR + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_DESCRIPTION + ") VALUES (100052,'Titanic',2,269.1,0,'#607D8B','A British passenger liner that sank in the North Atlantic Ocean, after colliding with an iceberg.')";
            // Fails on a primary-key conflict if id 100052 already exists, which aborts the
            // upgrade.
            sqLiteDatabase.execSQL(insertSql);
            insertSql = "INSERT INTO " + ObjectContract.ObjectEntry.TABLE_NAME + " ("
                    + ObjectContract.ObjectEntry._ID + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_NAME + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SHAPE + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_UNIT + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_COLOR + ","
                    + ObjectContract.ObjectEntry.COLUMN_OBJECT_DESCRIPTION + ") VALUES (100053,'Kola Superdeep Boreholde',3,12262,0,'#795548','The deepest borehole in the world.')";
            // Fails on a primary-key conflict if id 100053 already exists.
            sqLiteDatabase.execSQL(insertSql);
        }
    }

    /**
     * Closes the opened database as well as the helper's own database.
     */
    @Override
    public synchronized void close() {

        // myDatabase is null until openDataBase has run.
        if (myDatabase != null)
            myDatabase.close();

        // Also closes the connection opened by getReadableDatabase.
        super.close();
    }
}
