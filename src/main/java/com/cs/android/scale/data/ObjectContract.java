/*
 * Holds the constants that tie the data layer together: the content authority and paths that
 * ObjectProvider matches, the resulting URIs and MIME types, the table and column names used in
 * SQL, and the integer codes stored in the unit and shape columns. ObjectDbHelper builds its DDL
 * and upgrade statements from the table entries, and ObjectProvider routes each URI to a table
 * through these paths.
 */
package com.cs.android.scale.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the database
 */
public final class ObjectContract {
    /**
     * The content authority
     */
    public static final String CONTENT_AUTHORITY = "com.cs.android.scale";

    /**
     * The base content URI
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Possible paths (appended to base content URI for possible URI's)
     */
    public static final String PATH_OBJECTS = "objects";

    public static final String PATH_USER_OBJECTS = "user_objects";

    /**
     * No table has this name; the provider answers this path with a UNION of the objects and
     * user_objects tables.
     */
    public static final String PATH_ALL_OBJECTS = "all_objects";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_ALL_OBJECTS);

    /**
     * Empty constructor prevents accidentally instantiating the contract class.
     */
    private ObjectContract() {
    }

    /**
     * Constants for size units
     */
    public static class SizeUnits {
        /**
         * Each value matches the power of ten of the unit relative to a meter, for example
         * KILOMETER is 3 for 10^3 m; METER is 0, the default of the user_objects unit column.
         */
        public static final int FEMTOMETER = -15;
        public static final int PICOMETER = -12;
        public static final int NANOMETER = -9;
        public static final int MICROMETER = -6;
        public static final int MILLIMETER = -3;
        public static final int CENTIMETER = -2;
        public static final int DECIMETER = -1;
        public static final int METER = 0;
        public static final int KILOMETER = 3;
    }

    /**
     * Pre-defined objects (table contract)
     */
    public static class ObjectEntry implements BaseColumns {

        /**
         * Evaluates to vnd.android.cursor.dir/com.cs.android.scale/objects, which getType returns
         * for the objects path.
         */
        public static final String CONTENT_LIST_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OBJECTS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OBJECTS;

        public static final int START_DATA_ID = 100001;

        /**
         * onCreate never creates this table; it comes from the bundled asset database that
         * ObjectDbHelper copies in.
         */
        public final static String TABLE_NAME = "objects";

        public final static String _ID = BaseColumns._ID;

        public final static String COLUMN_OBJECT_NAME = "name";

        public final static String COLUMN_OBJECT_SIZE = "size";

        public final static String COLUMN_OBJECT_UNIT = "unit";

        public final static String COLUMN_OBJECT_COLOR = "color";

        public final static String COLUMN_OBJECT_SHAPE = "shape";

        public final static String COLUMN_OBJECT_DESCRIPTION = "description";

        /**
         * Stored in the shape column; the upgrade inserts rows with codes 2 and 3.
         */
        public final static int SHAPE_CIRCLE = 0;
        public final static int SHAPE_RING = 1;
        public final static int SHAPE_LENGTH = 2;
        public final static int SHAPE_HEIGHT = 3;
    }

    /**
     * User defined objects (table contract)
     */
    public static class UserObjectEntry implements BaseColumns {

        public static final String CONTENT_LIST_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_OBJECTS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_OBJECTS;

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_USER_OBJECTS);

        /**
         * Created in onCreate with an AUTOINCREMENT _id; the all_objects UNION needs this table
         * and objects to have the same column count.
         */
        public final static String TABLE_NAME = "user_objects";

        public final static String _ID = BaseColumns._ID;

        public final static String COLUMN_OBJECT_NAME = "name";

        public final static String COLUMN_OBJECT_SIZE = "size";

        public final static String COLUMN_OBJECT_UNIT = "unit";

        public final static String COLUMN_OBJECT_COLOR = "color";

        public final static String COLUMN_OBJECT_SHAPE = "shape";

        public final static String COLUMN_OBJECT_DESCRIPTION = "description";

        /**
         * Same values as the ObjectEntry codes, so a shape read from the merged all_objects cursor
         * means the same whichever table the row came from.
         */
        public final static int SHAPE_CIRCLE = 0;
        public final static int SHAPE_RING = 1;
        public final static int SHAPE_LENGTH = 2;
        public final static int SHAPE_HEIGHT = 3;
    }
}
