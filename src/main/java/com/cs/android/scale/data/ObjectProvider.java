package com.cs.android.scale.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * ContentProvider for the app's objects.
 */
public class ObjectProvider extends ContentProvider {

    /**
     * Tag for the log messages
     */
    private static final String LOG_TAG = ObjectProvider.class.getSimpleName();

    /**
     * URI matcher code for the content URI for the object table
     */
    private static final int OBJECTS = 100;

    /**
     * URI matcher code for the content URI for a single object in the objects table
     */
    private static final int OBJECT_ID = 101;

    /**
     * URI matcher code for the content URI for the user_object table
     */
    private static final int USER_OBJECTS = 200;

    /**
     * URI matcher code for the content URI for a single object in the user_objects table
     */
    private static final int USER_OBJECT_ID = 201;

    /**
     * URI matcher code for the content URI for all objects in the objects and user_objects tables
     */
    private static final int ALL_OBJECTS = 300;

    /**
     * UriMatcher object to match a content URI to a corresponding code.
     * The input passed into the constructor represents the code to return for the root URI.
     * It's common to use NO_MATCH as the input for this case.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Columns that the combined objects and user_objects list may be ordered by
     */
    private static final Set<String> SORT_COLUMNS = new HashSet<>(Arrays.asList(
            ObjectContract.ObjectEntry._ID.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_NAME.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_SIZE.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_UNIT.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_COLOR.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_SHAPE.toLowerCase(Locale.ROOT),
            ObjectContract.ObjectEntry.COLUMN_OBJECT_DESCRIPTION.toLowerCase(Locale.ROOT)));

    // Static initializer. This is run the first time anything is called from this class.
    static {
        /**
         * The calls to addURI() go here, for all of the content URI patterns that the provider
         * should recognize. All paths added to the UriMatcher have a corresponding code to return
         * when a match is found.
         */
        // The content URI of the form "content://com.cs.android.scale/objects" will map to the
        // integer code {@link #OBJECTS}. This URI is used to provide access to MULTIPLE rows
        // of the objects table.
        sUriMatcher.addURI(ObjectContract.CONTENT_AUTHORITY, ObjectContract.PATH_OBJECTS, OBJECTS);

        // The content URI of the form "content://com.cs.android.scale/objects/#" will map to the
        // integer code {@link #OBJECT_ID}. This URI is used to provide access to ONE single row
        // of the objects table.
        sUriMatcher.addURI(ObjectContract.CONTENT_AUTHORITY, ObjectContract.PATH_OBJECTS + "/#", OBJECT_ID);

        // The content URI of the form "content://com.cs.android.scale/user_objects" will map to the
        // integer code {@link #USER_OBJECTS}. This URI is used to provide access to MULTIPLE rows
        // of the user_objects table.
        sUriMatcher.addURI(ObjectContract.CONTENT_AUTHORITY, ObjectContract.PATH_USER_OBJECTS, USER_OBJECTS);

        // The content URI of the form "content://com.cs.android.scale/user_objects/#" will map to the
        // integer code {@link #USER_OBJECT_ID}. This URI is used to provide access to ONE single row
        // of the user_objects table.
        sUriMatcher.addURI(ObjectContract.CONTENT_AUTHORITY, ObjectContract.PATH_USER_OBJECTS + "/#", USER_OBJECT_ID);

        // The content URI of the form "content://com.cs.android.scale/all_objects" will map to the
        // integer code {@link #ALL_OBJECTS}. This URI is used to provide access to MULTIPLE rows
        // of both the objects and user_objects table.
        sUriMatcher.addURI(ObjectContract.CONTENT_AUTHORITY, ObjectContract.PATH_ALL_OBJECTS, ALL_OBJECTS);
    }

    /**
     * Database helper object
     */
    private ObjectDbHelper mDbHelper;

    /**
     * Initialize the provider and the database helper object.
     */
    @Override
    public boolean onCreate() {

        // The constructor copies the bundled database if it is missing, so it may do file I/O
        // here.
        mDbHelper = new ObjectDbHelper(getContext());
        return true;
    }

    /**
     * Perform the query for the given URI. Use the given projection, selection, selection arguments, and sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Get readable database
        SQLiteDatabase database = mDbHelper.getReadableDatabase();

        // This cursor will hold the result of the query
        Cursor cursor;

        // Figure out if the URI matcher can match the URI to a specific code
        int match = sUriMatcher.match(uri);
        // Any URI not matched below, including a row id under all_objects, throws.
        switch (match) {
            case OBJECTS:
                // Query the objects table with the given parameters
                cursor = database.query(ObjectContract.ObjectEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case OBJECT_ID:
                // For the OBJECT_ID code, extract out the ID from the URI.
                // For an example URI such as "content://com.cs.android.scale/objects/3",
                // the selection will be "_id=?" and the selection argument will be a
                // String array containing the actual ID of 3 in this case.
                //
                // For every "?" in the selection, we need to have an element in the selection
                // arguments that will fill in the "?". Since we have 1 question mark in the
                // selection, we have 1 String in the selection arguments' String array.
                selection = ObjectContract.ObjectEntry._ID + "=?";
                // parseId reads the last path segment as a number. The "#" pattern guarantees it
                // is all digits.
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                // This will perform a query on the objects table where the _id equals 3 to return a
                // Cursor containing that row of the table.
                cursor = database.query(ObjectContract.ObjectEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case USER_OBJECTS:
                // Query the user_objects table with the given parameters
                cursor = database.query(ObjectContract.UserObjectEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case USER_OBJECT_ID:
                // For the USER_OBJECT_ID code, extract out the ID from the URI.
                // For an example URI such as "content://com.cs.android.scale/user_objects/3",
                // the selection will be "_id=?" and the selection argument will be a
                // String array containing the actual ID of 3 in this case.
                //
                // For every "?" in the selection, we need to have an element in the selection
                // arguments that will fill in the "?". Since we have 1 question mark in the
                // selection, we have 1 String in the selection arguments' String array.
                selection = ObjectContract.UserObjectEntry._ID + "=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                // This will perform a query on the user_objects table where the _id equals 3 to return a
                // Cursor containing that row of the table.
                cursor = database.query(ObjectContract.UserObjectEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ALL_OBJECTS:
                // This will perform a query on objects table and the user_objects table to return a
                // Cursor containing the concatenate list of the rows.
                String sql = "SELECT * FROM "
                        + ObjectContract.ObjectEntry.TABLE_NAME
                        + " UNION SELECT * FROM "
                        + ObjectContract.UserObjectEntry.TABLE_NAME;
                // The projection and selection apply to the combined rows.
                sql = SQLiteQueryBuilder.buildQueryString(false, "(" + sql + ")", projection, selection,
                        null, null, null, null);
                // sortOrder is pasted straight into the SQL text, so it must pass the allow-list
                // check first. A blank value means no ordering.
                if (sortOrder != null && !sortOrder.trim().isEmpty()) {
                    if (!isValidSortOrder(sortOrder)) {
                        throw new IllegalArgumentException("Invalid sort order " + sortOrder);
                    }
                    sql += " ORDER BY " + sortOrder;
                }
                // UNION also drops rows that are identical in every column across the two tables.
                cursor = database.rawQuery(sql, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Set notification URI on the Cursor, so we know what content URI the Cursor was created for.
        // If the data at this URI changes, then we know we need to update the Cursor.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);

        // Return the cursor
        return cursor;
    }

    /**
     * Checks that the sort order only consists of known columns, each optionally followed by
     * a COLLATE clause and ASC or DESC.
     */
    private static boolean isValidSortOrder(String sortOrder) {
        // Each comma-separated term must be a column from SORT_COLUMNS, optionally followed by
        // COLLATE with a name of letters or underscores, then an optional ASC or DESC. For example
        // "name COLLATE NOCASE DESC" passes, but "name DESC COLLATE NOCASE" fails because of the
        // order.
        for (String term : sortOrder.split(",")) {
            // An empty term such as the middle of "name,,size" splits to [""], which is not a
            // column, so it is rejected.
            String[] tokens = term.trim().split("\\s+");
            if (!SORT_COLUMNS.contains(tokens[0].toLowerCase(Locale.ROOT))) {
                return false;
            }
            int i = 1;
            // COLLATE counts only when a name follows it.
            if (i + 1 < tokens.length && tokens[i].equalsIgnoreCase("COLLATE")
                    && tokens[i + 1].matches("[A-Za-z_]+")) {
                i += 2;
            }
            if (i < tokens.length && (tokens[i].equalsIgnoreCase("ASC") || tokens[i].equalsIgnoreCase("DESC"))) {
                i++;
            }
            // Any leftover token rejects the whole order.
            if (i != tokens.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Insert new data into the provider with the given ContentValues.
     * Only return the new row URI, if the insertion is successful.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            // Only the user_objects table accepts inserts. Bundled rows are read-only through this
            // provider.
            case USER_OBJECTS:
                // Insert the new object into the user_objects database table
                return insertObject(uri, contentValues);
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Insert an object with the given content values into the user_objects database table.
     * Return the new content URI for that specific row in the user_objects table.
     */
    private Uri insertObject(Uri uri, ContentValues values) {
        // Check that the name is not null
        String name = values.getAsString(ObjectContract.UserObjectEntry.COLUMN_OBJECT_NAME);
        if (name == null) {
            throw new IllegalArgumentException("Object requires a name");
        }

        // If the size is provided, check that it is greater than or equal to 0
        Float size = values.getAsFloat(ObjectContract.UserObjectEntry.COLUMN_OBJECT_SIZE);
        // A missing size passes here, but the NOT NULL column then makes the insert fail, and -1
        // is returned.
        if (size != null && size < 0) {
            throw new IllegalArgumentException("Object requires a scale");
        }

        // Check that the color is not null
        String color = values.getAsString(ObjectContract.UserObjectEntry.COLUMN_OBJECT_COLOR);
        if (color == null) {
            throw new IllegalArgumentException("Object requires a color");
        }

        // Get database
        SQLiteDatabase database = mDbHelper.getReadableDatabase();

        // Insert the new object with the given values
        long id = database.insert(ObjectContract.UserObjectEntry.TABLE_NAME, null, values);

        // Notify all listeners that the data at the given URI has changed
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(ObjectContract.CONTENT_URI, null);
        // Once we know the ID of the new row in the table,
        // return the new URI with the ID appended to the end of it
        if (id == -1) {
            // A failed insert still fired the notification above, yet returns null to the caller.
            return null;
        } else {
            // Appends the new id to the URI that was passed in, for example user_objects/7.
            return ContentUris.withAppendedId(uri, id);
        }
    }

    /**
     * Delete the data at the given selection and selection arguments.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Get database
        SQLiteDatabase database = mDbHelper.getReadableDatabase();

        int rowsDeleted;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USER_OBJECTS:
                // Delete all rows that match the selection and selection args
                rowsDeleted = database.delete(ObjectContract.UserObjectEntry.TABLE_NAME, selection, selectionArgs);
                // Listeners are notified after the delete, even when no row matches.
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(ObjectContract.CONTENT_URI, null);
                return rowsDeleted;
            case USER_OBJECT_ID:
                // Delete a single row given by the ID in the URI
                selection = ObjectContract.UserObjectEntry._ID + "=?";
                // A single-row delete ignores any selection the caller passed in.
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete(ObjectContract.UserObjectEntry.TABLE_NAME, selection, selectionArgs);
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(ObjectContract.CONTENT_URI, null);
                return rowsDeleted;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
    }

    /**
     * Updates the data at the given selection and selection arguments, with the new ContentValues.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USER_OBJECTS:
                return updateObject(uri, values, selection, selectionArgs);
            case USER_OBJECT_ID:
                selection = ObjectContract.UserObjectEntry._ID + "=?";
                // The caller's selection is replaced by the id taken from the URI.
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateObject(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Update object in the database with the given content values. Apply the changes to the rows
     * specified in the selection and selection arguments (which could be 0 or 1 or more objects).
     * Return the number of rows that were successfully updated.
     */
    private int updateObject(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // If the {@link ObjectEntry#COLUMN_OBJECT_NAME} key is present,
        // check that the name value is not null.
        if (values.containsKey(ObjectContract.UserObjectEntry.COLUMN_OBJECT_NAME)) {
            String name = values.getAsString(ObjectContract.UserObjectEntry.COLUMN_OBJECT_NAME);
            if (name == null) {
                throw new IllegalArgumentException("Object requires a name");
            }
        }

        // If the {@link ObjectEntry#COLUMN_OBJECT_SIZE} key is present,
        // check that the size value is valid.
        if (values.containsKey(ObjectContract.UserObjectEntry.COLUMN_OBJECT_SIZE)) {
            // Check that the size is greater than or equal to 0.
            Float size = values.getAsFloat(ObjectContract.UserObjectEntry.COLUMN_OBJECT_SIZE);
            // Null passes here, but the NOT NULL column then makes the update fail.
            if (size != null && size < 0) {
                throw new IllegalArgumentException("Object requires a scale");
            }
        }

        // If the {@link ObjectEntry#COLUMN_OBJECT_COLOR} key is present,
        // check that the color value is valid.
        if (values.containsKey(ObjectContract.UserObjectEntry.COLUMN_OBJECT_COLOR)) {
            // Check that the color is not null
            String color = values.getAsString(ObjectContract.UserObjectEntry.COLUMN_OBJECT_COLOR);
            if (color == null) {
                throw new IllegalArgumentException("Object requires a color");
            }
        }

        // If there are no values to update, then don't try to update the database
        if (values.size() == 0) {
            // These checks run before the empty test, so an empty update returns 0 and touches no
            // database.
            return 0;
        }

        // Get database
        SQLiteDatabase database = mDbHelper.getReadableDatabase();

        // Returns the number of database rows affected by the update statement
        int rowsUpdated = database.update(ObjectContract.UserObjectEntry.TABLE_NAME, values, selection, selectionArgs);
        // Notifies listeners only when at least one row actually changed.
        if (rowsUpdated != 0) {
            // Notify all listeners that the data at the given URI has changed
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(ObjectContract.CONTENT_URI, null);
            return rowsUpdated;
        }
        return 0;
    }


    /**
     * Returns the MIME type of data for the content URI.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case OBJECTS:
                return ObjectContract.ObjectEntry.CONTENT_LIST_TYPE;
            case OBJECT_ID:
                return ObjectContract.ObjectEntry.CONTENT_ITEM_TYPE;
            case USER_OBJECTS:
                return ObjectContract.UserObjectEntry.CONTENT_LIST_TYPE;
            case USER_OBJECT_ID:
                return ObjectContract.UserObjectEntry.CONTENT_ITEM_TYPE;
            default:
                // The all_objects URI also lands here and throws, because no MIME type is defined
                // for it.
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }
}
