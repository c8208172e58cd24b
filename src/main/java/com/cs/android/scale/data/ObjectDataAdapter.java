package com.cs.android.scale.data;

import android.content.Context;
import android.database.SQLException;

/**
 * Opens the bundled database once so that its file exists on disk. The helper itself is handed out
 * through getDbHelper.
 */
public class ObjectDataAdapter {

    private static final String LOG_TAG = ObjectDataAdapter.class.getSimpleName();

    private final Context mContext;

    private ObjectDbHelper mDbHelper;

    public ObjectDataAdapter(Context context) {

        this.mContext = context;
        // The helper constructor already copies the bundled database if it is not yet present.
        mDbHelper = new ObjectDbHelper(context);
    }

    /**
     * Repeats the copy check. Once the file exists, this call does nothing.
     */
    public ObjectDataAdapter createDatabase() throws SQLException {

        mDbHelper.createDataBase();
        return this;
    }

    public ObjectDataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            // The database is closed again right away. This method only proves that the file can
            // be opened.
            mDbHelper.close();
        } catch (SQLException sqlException) {
            // Rethrows the exception unchanged, so callers get the same SQLException.
            throw sqlException;
        }
        return this;
    }

    public ObjectDbHelper getDbHelper() {
        return mDbHelper;
    }

    public void close() {
        mDbHelper.close();
    }
}
