/*
 * Robolectric tests of the main screen's object cards, driven through the Screens helpers. Each
 * test starts MainActivity from the bundled database and waits for its loaders. It then clicks,
 * chooses spinner rows and reads card texts, the title, toasts or the next started intent. Spinner
 * rows are found by name with row(), which scans card 0's spinner, so the tests do not depend on
 * fixed row numbers. Two tests seed saved cards in the app's preferences before starting, then
 * check the objects that the start button sends on.
 */
package com.cs.android.scale;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.cs.android.scale.Screens.card;
import static com.cs.android.scale.Screens.cardText;
import static com.cs.android.scale.Screens.cards;
import static com.cs.android.scale.Screens.choose;
import static com.cs.android.scale.Screens.row;
import static com.cs.android.scale.Screens.selectedName;
import static com.cs.android.scale.Screens.spinner;
import static com.cs.android.scale.Screens.startMain;
import static com.cs.android.scale.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectionFragmentTest {

    @Test
    public void startShowsTwoCardsFromTheBundledDatabase() throws Exception {
        // startMain returns only once both cards show a size, so the reads below see loaded data
        // rather than empty views.
        MainActivity activity = startMain().get();
        RecyclerView cards = cards(activity);

        assertEquals(2, cards.getAdapter().getItemCount());
        // The first two rows by name, each in its own unit.
        assertEquals("Ant", selectedName(cards, 0));
        assertEquals("5 mm", cardText(cards, 0, R.id.card_view_size) + " " + cardText(cards, 0, R.id.card_view_unit));
        assertEquals("Blue whale", selectedName(cards, 1));
        assertEquals("30 m", cardText(cards, 1, R.id.card_view_size) + " " + cardText(cards, 1, R.id.card_view_unit));
        // The spinner lists all 21 bundled objects, though only two cards show at start.
        assertEquals(21, spinner(cards, 0).getCount());
    }

    @Test
    public void choosingARowShowsItsObjectAndTheRatioInTheTitle() throws Exception {
        MainActivity activity = startMain().get();
        RecyclerView cards = cards(activity);

        // row() looks the name up on card 0's spinner, but the index is used on card 1, so both
        // spinners must list the same rows in the same order.
        choose(cards, 1, row(cards, "Person"));

        assertEquals("1.75", cardText(cards, 1, R.id.card_view_size));
        assertEquals("m", cardText(cards, 1, R.id.card_view_unit));
        // Card 0 still holds the ant at 5 mm, so the ratio in the title is 1.75 m over 0.005 m,
        // which is 350.
        assertEquals("Scale: 350", activity.getTitle().toString());
    }

    @Test
    public void aRowChosenOnOneCardIsDisabledOnlyOnTheOthers() throws Exception {
        MainActivity activity = startMain().get();
        RecyclerView cards = cards(activity);
        int person = row(cards, "Person");
        // Person is chosen on card 1 only, while card 0 keeps Ant.
        choose(cards, 1, person);

        BaseAdapter own = (BaseAdapter) spinner(cards, 1).getAdapter();
        BaseAdapter other = (BaseAdapter) spinner(cards, 0).getAdapter();
        // The owning card's adapter keeps the row enabled, so its own selection stays choosable.
        // Card 0's adapter disables it and greys its dropdown text.
        assertTrue(own.isEnabled(person));
        assertFalse(other.isEnabled(person));
        TextView greyed = other.getDropDownView(person, null, cards).findViewById(R.id.dropdown_item_name);
        assertEquals(ContextCompat.getColor(activity, R.color.textDisabledDark), greyed.getCurrentTextColor());
        // Giraffe is chosen on neither card, so it stays enabled on card 0.
        assertTrue(other.isEnabled(row(cards, "Giraffe")));
    }

    @Test
    public void theAddButtonAddsACardWithTheRowAfterTheLastChosen() throws Exception {
        MainActivity activity = startMain().get();
        RecyclerView cards = cards(activity);
        // With Giraffe as the last chosen object, the new card should take the next row in name
        // order.
        choose(cards, 1, row(cards, "Giraffe"));

        activity.findViewById(R.id.add_button_selection).performClick();
        // The new card's size text stays empty until its loader delivers, so the test waits
        // instead of asserting at once.
        waitFor(() -> cardText(cards, 2, R.id.card_view_size).length() > 0);

        assertEquals(3, cards.getAdapter().getItemCount());
        // Golf ball is the row after Giraffe in name order, and it shows in its own unit, 4.267
        // cm.
        assertEquals("Golf ball", selectedName(cards, 2));
        assertEquals("4.267 cm", cardText(cards, 2, R.id.card_view_size) + " " + cardText(cards, 2, R.id.card_view_unit));
    }

    @Test
    public void theRemoveIconRemovesACardUntilTwoAreLeft() throws Exception {
        MainActivity activity = startMain().get();
        RecyclerView cards = cards(activity);
        // A third card is added first, so that one can be removed while the two-card minimum is
        // kept.
        activity.findViewById(R.id.add_button_selection).performClick();
        waitFor(() -> cardText(cards, 2, R.id.card_view_size).length() > 0);

        card(cards, 0).findViewById(R.id.remove_icon).performClick();
        // The wait also needs card 0 to be laid out again after the removal, before its name is
        // read.
        waitFor(() -> cards.getAdapter().getItemCount() == 2 && card(cards, 0) != null);
        // Removing card 0 moves the blue whale card up to position 0.
        assertEquals("Blue whale", selectedName(cards, 0));

        // With two cards left the removal is refused: a toast explains why, and the count stays at
        // 2.
        card(cards, 0).findViewById(R.id.remove_icon).performClick();
        assertEquals(activity.getString(R.string.toast_you_need_2_objects), ShadowToast.getTextOfLatestToast());
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void eachCardKeepsItsObjectAfterARestart() throws Exception {
        ActivityController<MainActivity> first = startMain();
        RecyclerView cards = cards(first.get());
        // Neither object stands at its card's own position; the first row is the hardest to find.
        choose(cards, 0, row(cards, "Person"));
        choose(cards, 1, 0);
        // The first activity is fully destroyed before a new one starts, so the second must
        // restore both cards from what the first stored.
        first.pause().stop().destroy();

        RecyclerView again = cards(startMain().get());

        assertEquals("Person", selectedName(again, 0));
        assertEquals("1.75", cardText(again, 0, R.id.card_view_size));
        assertEquals("Ant", selectedName(again, 1));
        // The size view shows only the number, 5; the unit sits in its own view.
        assertEquals("5", cardText(again, 1, R.id.card_view_size));
    }

    /**
     * Eight saved cards whose objects stand in the reverse of the name order, more than the
     * screen shows at once.
     */
    private static final long[] REVERSED = {100008, 100007, 100009, 100011, 100012, 100013, 100010, 100006};
    /**
     * Names of the REVERSED ids in the same order, which is the order the start button is expected
     * to send them in.
     */
    private static final String[] REVERSED_NAMES = {"Person", "Golf ball", "Giraffe", "Football pitch",
            "Eiffel Tower", "Burj Khalifa", "Blue whale", "Ant"};

    /**
     * Writes eight cards into the app's "Spinner" preferences: a counter of 8 and one id key per
     * card index, 0 to 7. commit() writes at once, so the values are in place before MainActivity
     * starts.
     */
    private static void saveReversedCards() {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Spinner", Context.MODE_PRIVATE).edit().putInt("objectCounter", 8);
        for (int i = 0; i < REVERSED.length; i++) {
            editor.putLong("userChoiceSpinnerId" + i, REVERSED[i]);
        }
        editor.commit();
    }

    private static void assertComparesReversedCards(MainActivity activity) {
        activity.findViewById(R.id.start_button).performClick();
        // The start button's intent carries the chosen objects as a parcelable list under
        // "objects". Their names, in card order, must match REVERSED_NAMES exactly, so a lost or
        // reordered card fails the test.
        ArrayList<ObjectData> objects = shadowOf(activity).getNextStartedActivity()
                .getParcelableArrayListExtra("objects");
        ArrayList<String> names = new ArrayList<>();
        for (ObjectData object : objects) {
            names.add(object.getName());
        }
        assertEquals(Arrays.asList(REVERSED_NAMES), names);
    }

    @Test
    public void savedCardsInAnyOrderAreAllCompared() throws Exception {
        saveReversedCards();

        assertComparesReversedCards(startMain().get());
    }

    @Test
    public void savedCardsAreAllComparedAfterTheScreenIsRecreated() throws Exception {
        saveReversedCards();
        ActivityController<MainActivity> controller = startMain();

        // recreate() rebuilds the activity, so the test waits for the new instance's first card
        // before pressing its start button.
        controller.recreate();
        MainActivity again = controller.get();
        waitFor(() -> cardText(cards(again), 0, R.id.card_view_size).length() > 0);

        assertComparesReversedCards(again);
    }
}
