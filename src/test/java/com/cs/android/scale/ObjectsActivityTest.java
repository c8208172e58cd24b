/*
 * Drives ObjectsActivity and EditorActivity through the content provider: opening the list from
 * the main menu, adding, editing and deleting a user object, refusing an empty name, and toggling
 * a preset's description. Activities started by a click are brought up with startNext, and loader
 * results arrive asynchronously, so each check first waits with waitFor until the list shows the
 * change. The fields hold the current test's activities and list and are set by openObjects, which
 * every test calls first.
 */
package com.cs.android.scale;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.android.scale.data.ObjectContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cs.android.scale.Screens.cards;
import static com.cs.android.scale.Screens.spinner;
import static com.cs.android.scale.Screens.startMain;
import static com.cs.android.scale.Screens.startNext;
import static com.cs.android.scale.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObjectsActivityTest {

    private MainActivity main;
    private ObjectsActivity objects;
    private ListView list;

    private void openObjects() throws Exception {
        main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_objects);
        objects = startNext(main, ObjectsActivity.class).get();
        list = objects.findViewById(R.id.objects_list);
        // The list fills only after the loader delivers, so the test waits for the first rows.
        waitFor(() -> list.getCount() > 0);
    }

    /**
     * Linear search of the name column; -1 when no row has that name, which lets tests wait for a
     * row to appear or vanish.
     */
    private int position(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            if (cursor.getString(cursor.getColumnIndex("name")).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private View rowView(int position) {
        // A ListView has child views only for visible rows, so it scrolls to the row, runs the
        // main looper to lay it out, and turns the position into a child index.
        list.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Fills the editor as a user would, Ring in centimetres, the third colour, and saves.
     */
    private static void fillAndSave(EditorActivity editor, String name, String size) {
        ((EditText) editor.findViewById(R.id.edit_name)).setText(name);
        ((EditText) editor.findViewById(R.id.edit_size)).setText(size);
        // The unit is matched by its label rather than by position.
        Spinner units = editor.findViewById(R.id.spinner_unit);
        for (int i = 0; i < units.getCount(); i++) {
            if (units.getItemAtPosition(i).toString().equals("cm")) {
                units.setSelection(i);
            }
        }
        ((Spinner) editor.findViewById(R.id.spinner_shape)).setSelection(ObjectContract.ObjectEntry.SHAPE_RING);
        ((GridView) editor.findViewById(R.id.color_grid)).setItemChecked(2, true);
        // Saving goes through the menu item, so saveObject runs exactly as on a device.
        shadowOf(editor).clickMenuItem(R.id.action_save);
    }

    private EditorActivity addObject(String name, String size) throws Exception {
        objects.findViewById(R.id.add_button_objects).performClick();
        EditorActivity editor = startNext(objects, EditorActivity.class).get();
        fillAndSave(editor, name, size);
        return editor;
    }

    @Test
    public void anAddedObjectShowsInTheListAndOnTheCards() throws Exception {
        openObjects();
        EditorActivity editor = addObject("Coin", "2.5");

        // Finishing shows that the save was accepted.
        assertTrue(editor.isFinishing());
        waitFor(() -> position("Coin") >= 0);
        Cursor row = (Cursor) list.getItemAtPosition(position("Coin"));
        // 2.5 typed in cm is stored as 0.025 metres, with unit code -2 for cm.
        assertEquals(0.025, row.getDouble(row.getColumnIndex("size")), 1e-12);
        assertEquals(-2, row.getInt(row.getColumnIndex("unit")));
        assertEquals(ObjectContract.ObjectEntry.SHAPE_RING, row.getInt(row.getColumnIndex("shape")));
        assertEquals(objects.getResources().getStringArray(R.array.object_colors)[2],
                row.getString(row.getColumnIndex("color")));
        // The row shows the size converted back into the unit it was typed in.
        assertEquals("2.5 cm", ((TextView) rowView(position("Coin")).findViewById(R.id.size)).getText() + " "
                + ((TextView) rowView(position("Coin")).findViewById(R.id.list_item_unit)).getText());

        RecyclerView cards = cards(main);
        // 22 card spinner entries: the 21 presets the list holds after a delete, plus the coin.
        waitFor(() -> spinner(cards, 0).getCount() == 22);
    }

    @Test
    public void anObjectCanBeEditedAndDeleted() throws Exception {
        openObjects();
        addObject("Coin", "2.5");
        waitFor(() -> position("Coin") >= 0);

        int coin = position("Coin");
        // The coin's id lies below START_DATA_ID, so the tap opens the editor on its URI.
        list.performItemClick(rowView(coin), coin, list.getItemIdAtPosition(coin));
        EditorActivity editor = startNext(objects, EditorActivity.class).get();
        // Waits until onLoadFinished has filled in the stored name.
        waitFor(() -> ((EditText) editor.findViewById(R.id.edit_name)).getText().length() > 0);
        assertEquals("2.5", ((EditText) editor.findViewById(R.id.edit_size)).getText().toString());
        // The third colour is found again by its string and checked.
        assertEquals(2, ((GridView) editor.findViewById(R.id.color_grid)).getCheckedItemPosition());
        // The editor now has a URI, so saving updates the row and the old name disappears.
        fillAndSave(editor, "Big coin", "3");
        waitFor(() -> position("Big coin") >= 0 && position("Coin") < 0);
        Cursor row = (Cursor) list.getItemAtPosition(position("Big coin"));
        assertEquals(0.03, row.getDouble(row.getColumnIndex("size")), 1e-12);

        int big = position("Big coin");
        list.performItemClick(rowView(big), big, list.getItemIdAtPosition(big));
        EditorActivity again = startNext(objects, EditorActivity.class).get();
        shadowOf(again).clickMenuItem(R.id.action_delete);
        assertTrue(again.isFinishing());
        // 21 rows are the presets alone, once the user object is gone.
        waitFor(() -> list.getCount() == 21);
        assertEquals(-1, position("Big coin"));
    }

    @Test
    public void anEmptyNameIsRefusedWithAToast() throws Exception {
        openObjects();
        EditorActivity editor = addObject("", "2.5");

        assertEquals(editor.getString(R.string.toast_name_and_size_needed), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the editor open.
        assertTrue(!editor.isFinishing());
        Cursor users = editor.getContentResolver().query(ObjectContract.UserObjectEntry.CONTENT_URI,
                null, null, null, null);
        // Queries the provider directly to prove nothing was inserted.
        assertEquals(0, users.getCount());
    }

    @Test
    public void tappingAPresetRowShowsItsDescription() throws Exception {
        openObjects();
        int ant = position("Ant");
        View row = rowView(ant);
        // The ant is a preset, so the tap toggles its description instead of opening the editor.
        list.performItemClick(row, ant, list.getItemIdAtPosition(ant));

        TextView info = row.findViewById(R.id.list_item_info_text);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.list_item_container).getVisibility());
        assertEquals("The length of a common black garden ant.", info.getText().toString());

        // A second tap on the same row flips the description back off.
        list.performItemClick(row, ant, list.getItemIdAtPosition(ant));
        assertEquals(View.GONE, info.getVisibility());
    }
}
