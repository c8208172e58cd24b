/*
 * Checks that a new spinner sort order chosen in the settings screen reorders every card's rows
 * while each card keeps its chosen object. The test picks objects on the main screen and opens
 * SettingsActivity through the settings menu item. It changes the order ListPreference through its
 * dialog, then waits on the still-running main screen for the new order to arrive.
 */
package com.cs.android.scale;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cs.android.scale.Screens.cardText;
import static com.cs.android.scale.Screens.cards;
import static com.cs.android.scale.Screens.choose;
import static com.cs.android.scale.Screens.row;
import static com.cs.android.scale.Screens.rowName;
import static com.cs.android.scale.Screens.selectedName;
import static com.cs.android.scale.Screens.startMain;
import static com.cs.android.scale.Screens.startNext;
import static com.cs.android.scale.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aNewSortOrderReordersTheSpinnersAndEachCardKeepsItsObject() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView cards = cards(main);
        choose(cards, 0, row(cards, "Person"));
        // The first row by size, the hardest to find again.
        choose(cards, 1, row(cards, "Hydrogen atom"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = startNext(main, SettingsActivity.class).get();
        // The preference fragment is looked up under android.R.id.content, the container the
        // settings activity uses here.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference order = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_order_key));
        // The order starts as "name", the sort the cards were loaded with.
        assertEquals("name", order.getValue());
        order.performClick(fragment.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the order list is the entry stored as "size", as the assertion below confirms.
        dialog.getListView().performItemClick(null, 1, 1);
        // The dismissal that the choice posts on the dialog's window, which is never laid out here.
        dialog.dismiss();

        // The reload is asynchronous, so the test waits until card 0's first row is the hydrogen
        // atom, the smallest object.
        waitFor(() -> rowName(cards, 0, 0).equals("Hydrogen atom"));
        assertEquals("size", order.getValue());
        // Row 20, the last of the 21 rows, now holds the largest object on card 1 too.
        assertEquals("Milky Way", rowName(cards, 1, 20));
        // Both cards keep their objects even though their row positions changed.
        assertEquals("Person", selectedName(cards, 0));
        assertEquals("1.75", cardText(cards, 0, R.id.card_view_size));
        assertEquals("Hydrogen atom", selectedName(cards, 1));
        assertEquals("106", cardText(cards, 1, R.id.card_view_size));
    }
}
