package com.cs.android.scale;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens in tests: starts them as the app does and waits for their loaders.
 */
final class Screens {

    /**
     * Runs the main looper until done, while loaders load on their background threads.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the loaders about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs what the loaders have posted back to the main thread, which is where
            // their results reach the cards.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Sleeping lets the background loader threads move on; idling alone never advances
            // them.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts MainActivity as the launcher would and waits until its cards show their objects.
     */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView cards = controller.get().findViewById(R.id.my_recycler_view);
        // Child count alone is not enough, because cards are bound before their loaders fill them
        // in. An unlaid card reads as "", so this also waits for layout.
        waitFor(() -> cards.getChildCount() >= 2 && cardText(cards, 0, R.id.card_view_size).length() > 0
                && cardText(cards, 1, R.id.card_view_size).length() > 0);
        return controller;
    }

    /**
     * Starts the activity that the given one has started last.
     */
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null means the activity has started nothing.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    static RecyclerView cards(Activity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * The card's view, scrolled into sight; null while the card is not laid out.
     */
    static View card(RecyclerView cards, int card) {
        // RecyclerView only keeps holders for positions in sight, so a card further down would
        // give null without the scroll and the layout pass that idling runs.
        cards.scrollToPosition(card);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(card);
        return holder == null ? null : holder.itemView;
    }

    static Spinner spinner(RecyclerView cards, int card) {
        // The card must be laid out. A null card has no spinner to return.
        return card(cards, card).findViewById(R.id.card_view_spinner);
    }

    static String cardText(RecyclerView cards, int card, int id) {
        View view = card(cards, card);
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The name of the row at the given position of a card's spinner.
     */
    static String rowName(RecyclerView cards, int card, int row) {
        // Spinner items are rows of a cursor, so the name is read from the row just asked for.
        Cursor cursor = (Cursor) spinner(cards, card).getItemAtPosition(row);
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * Chooses a row on a card's spinner, as its dropdown does.
     */
    static void choose(RecyclerView cards, int card, int row) {
        spinner(cards, card).setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position of the named object in a card's spinner.
     */
    static int row(RecyclerView cards, String name) {
        // Only the first card's spinner is searched, on the rule that every card lists the same
        // rows in the same order.
        for (int row = 0; row < spinner(cards, 0).getCount(); row++) {
            if (rowName(cards, 0, row).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String selectedName(RecyclerView cards, int card) {
        return rowName(cards, card, spinner(cards, card).getSelectedItemPosition());
    }
}
