/*
 * Tests the objects content provider through the application's ContentResolver. It covers which
 * URIs accept writes, which sizes are allowed, how the joined query sorts and what MIME type each
 * URI reports. The bundled data holds 21 rows. User objects go in through
 * UserObjectEntry.CONTENT_URI with the three columns that object() fills.
 */
package com.cs.android.scale.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ObjectProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The URI of the bundled objects list; item URIs append an id to it.
     */
    private final Uri objects = Uri.withAppendedPath(ObjectContract.BASE_CONTENT_URI, ObjectContract.PATH_OBJECTS);

    private static ContentValues object(String name, double size) {
        ContentValues values = new ContentValues();
        values.put(ObjectContract.UserObjectEntry.COLUMN_OBJECT_NAME, name);
        values.put(ObjectContract.UserObjectEntry.COLUMN_OBJECT_SIZE, size);
        values.put(ObjectContract.UserObjectEntry.COLUMN_OBJECT_COLOR, "#4CAF50");
        return values;
    }

    @Test
    public void writesAreRefusedOutsideUserObjects() {
        ContentValues values = object("Coin", 0.025);
        // The item URI of the first bundled row.
        Uri preset = ContentUris.withAppendedId(objects, ObjectContract.ObjectEntry.START_DATA_ID);
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(objects, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ObjectContract.CONTENT_URI, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(preset, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(preset, null, null));
        // After the refused calls, the bundled list still holds its 21 rows.
        assertEquals(21, resolver.query(objects, null, null, null, null).getCount());
    }

    @Test
    public void aNegativeSizeIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(ObjectContract.UserObjectEntry.CONTENT_URI, object("Hole", -1)));
        Uri coin = resolver.insert(ObjectContract.UserObjectEntry.CONTENT_URI, object("Coin", 0.025));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(coin, object("Coin", -1), null, null));
    }

    @Test
    public void allObjectsJoinsBothTablesInAValidSortOrderOnly() {
        resolver.insert(ObjectContract.UserObjectEntry.CONTENT_URI, object("Coin", 0.025));

        Cursor bySize = resolver.query(ObjectContract.CONTENT_URI, null, null, null, "size desc");
        // CONTENT_URI returns both tables together: 21 bundled rows plus the coin.
        assertEquals(22, bySize.getCount());
        bySize.moveToLast();
        // In descending size order the hydrogen atom, smaller than the 0.025 coin, comes last.
        assertEquals("Hydrogen atom", bySize.getString(bySize.getColumnIndex("name")));
        bySize.moveToPosition(15); // after the golf ball, 4.267 cm
        assertEquals("Coin", bySize.getString(bySize.getColumnIndex("name")));

        // A sort string carrying a second statement is refused, so it never reaches the query.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(ObjectContract.CONTENT_URI, null, null, null, "size; DROP TABLE objects"));
        // COLLATE must come before the direction, so this form is refused while the one on the
        // next assertion is accepted.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(ObjectContract.CONTENT_URI, null, null, null, "name DESC COLLATE NOCASE"));
        assertEquals(22, resolver.query(ObjectContract.CONTENT_URI, null, null, null, "name COLLATE NOCASE desc").getCount());
    }

    @Test
    public void getTypeNamesEachUri() {
        assertEquals(ObjectContract.ObjectEntry.CONTENT_LIST_TYPE, resolver.getType(objects));
        assertEquals(ObjectContract.ObjectEntry.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(objects, 1)));
        assertEquals(ObjectContract.UserObjectEntry.CONTENT_LIST_TYPE,
                resolver.getType(ObjectContract.UserObjectEntry.CONTENT_URI));
        assertEquals(ObjectContract.UserObjectEntry.CONTENT_ITEM_TYPE,
                resolver.getType(ContentUris.withAppendedId(ObjectContract.UserObjectEntry.CONTENT_URI, 1)));
        // The joined URI has no MIME type of its own, so getType throws for it.
        assertThrows(IllegalStateException.class, () -> resolver.getType(ObjectContract.CONTENT_URI));
    }
}
