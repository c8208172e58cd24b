/*
 * Robolectric tests that drive the app from the main screen: two objects are chosen on the
 * selection cards, start is pressed, and ComparisonActivity is brought up from the intent that
 * press recorded. They check the extra handed on, the refusal of an extreme size ratio, the
 * drawing's layout sizes and colours against the legend, and ZoomLayout's drag and pinch limits.
 * Touch events are built by hand; touch keeps a static clock so single-finger event times keep
 * rising from call to call.
 */
package com.cs.android.scale;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.cs.android.scale.Screens.cards;
import static com.cs.android.scale.Screens.choose;
import static com.cs.android.scale.Screens.row;
import static com.cs.android.scale.Screens.startMain;
import static com.cs.android.scale.Screens.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComparisonActivityTest {

    /**
     * Chooses the two objects on the cards and presses the start button.
     */
    private static MainActivity compare(String first, String second) throws Exception {
        // Each call starts a fresh main screen; choose takes card index 0 or 1 and the row
        // position found by name.
        MainActivity main = startMain().get();
        RecyclerView cards = cards(main);
        choose(cards, 0, row(cards, first));
        choose(cards, 1, row(cards, second));
        // Under Robolectric the click only records the intent to start, which the tests then read
        // or start themselves.
        main.findViewById(R.id.start_button).performClick();
        return main;
    }

    @Test
    public void theStartButtonHandsTheChosenObjectsOn() throws Exception {
        MainActivity main = compare("Ant", "Person");

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ComparisonActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ObjectData> objects = intent.getParcelableArrayListExtra("objects");
        assertEquals(2, objects.size());
        assertEquals("Ant", objects.get(0).getName());
        assertEquals("Person", objects.get(1).getName());
        // 1.75 is the person's stored size in metres.
        assertEquals(1.75, objects.get(1).getSize(), 0);
    }

    @Test
    public void aTooExtremeRatioWarnsInsteadOfComparing() throws Exception {
        MainActivity main = compare("Hydrogen atom", "Milky Way");

        // Null means no activity was started: the toast and the button's new text take the place
        // of the comparison.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.toast_extreme_size_ratio), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.ratio_is_too_high), ((Button) main.findViewById(R.id.start_button)).getText());
    }

    @Test
    public void theObjectsAreDrawnToScaleWithALegendRowEach() throws Exception {
        // Person is chosen first here, yet ComparisonActivity sorts, so the ant is still legend
        // row 0.
        ComparisonActivity comparison = startNext(compare("Person", "Ant"), ComparisonActivity.class).get();

        FrameLayout drawing = comparison.findViewById(R.id.comparison_drawing);
        assertEquals(2, drawing.getChildCount());
        // The largest first, below: the person stands, the ant lies.
        View person = drawing.getChildAt(0);
        View ant = drawing.getChildAt(1);
        int thickness = comparison.getResources().getInteger(R.integer.OBJ_DIMENSION_TO_THICKNESS);
        // The person's height is the full drawing size and the ant's width that size times
        // antSize/1.75; a ratio of about 350 puts the ant near 0.005 m, with 0.5 of slack for
        // rounding to whole pixels.
        assertEquals(350.0, (double) person.getLayoutParams().height / ant.getLayoutParams().width, 0.5);
        // The person is a SHAPE_HEIGHT object, so its width is its height integer-divided by the
        // thickness ratio, exactly as the activity computes it.
        assertEquals(person.getLayoutParams().height / thickness, person.getLayoutParams().width);
        assertEquals(ant.getLayoutParams().width / thickness, ant.getLayoutParams().height);
        // The drawing's width equals the largest object's full dimension.
        assertEquals(person.getLayoutParams().height, drawing.getLayoutParams().width);

        ListView legend = comparison.findViewById(R.id.legend_list);
        // Both legend rows have been laid out as child views.
        assertEquals(2, legend.getChildCount());
        assertEquals("Ant", ((ObjectData) legend.getItemAtPosition(0)).getName());
    }

    @Test
    public void theContrastOptionColoursTheLegendAndTheShapes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_contrast_key), true).commit();
        ComparisonActivity comparison = startNext(compare("Person", "Ant"), ComparisonActivity.class).get();

        int[] contrast = comparison.getResources().getIntArray(R.array.contrast_colors);
        ListView legend = comparison.findViewById(R.id.legend_list);
        FrameLayout drawing = comparison.findViewById(R.id.comparison_drawing);
        // Legend row 0 is the ant, drawn last.
        for (int row = 0; row < 2; row++) {
            // Legend row r and drawing child 1 - r are the same object, because the drawing adds
            // the largest first.
            Drawable swatch = legend.getChildAt(row).findViewById(R.id.legend_color).getBackground();
            Drawable shape = ((ImageView) drawing.getChildAt(1 - row)).getDrawable();
            assertEquals(contrast[row], ((PorterDuffColorFilter) swatch.getColorFilter()).getColor());
            assertEquals(contrast[row], ((PorterDuffColorFilter) shape.getColorFilter()).getColor());
        }
    }

    @Test
    public void aDragMovesTheDrawingAndAPinchScalesItWithinTheLimits() throws Exception {
        ComparisonActivity comparison = startNext(compare("Person", "Ant"), ComparisonActivity.class).get();
        ZoomLayout zoom = comparison.findViewById(R.id.zoom_layout);
        View drawing = zoom.getChildAt(0);

        // A single-finger drag of 50 by 30 pixels must move the drawing by the same amounts.
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        touch(zoom, MotionEvent.ACTION_MOVE, 150, 130);
        touch(zoom, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(50, drawing.getTranslationX(), 0.01);
        assertEquals(30, drawing.getTranslationY(), 0.01);

        // Fingers from 600 to 300 apart about halve the scale (the gesture starts past the slop);
        // spreading them again stops at the drawn size.
        pinch(zoom, 600, 300);
        assertEquals(0.55, drawing.getScaleX(), 0.05);
        pinch(zoom, 300, 900);
        // Spreading from 300 to 900 would triple the scale, but the maximum zoom of 1 stops it at
        // the drawn size.
        assertEquals(1, drawing.getScaleX(), 0);
        // Zooming out stops where the whole drawing fits the screen.
        pinch(zoom, 3000, 300);
        pinch(zoom, 3000, 300);
        float fit = 320f / drawing.getWidth(); // Robolectric's screen is 320 px wide
        assertEquals(fit, drawing.getScaleX(), 0.001);
        // The clamp only shows if the fit lies well below the earlier scale, so the drawing must
        // be over 640 px wide.
        assertTrue(fit < 0.5);
    }

    /**
     * Event clock for touch, raised by 20 ms before each event and shared by all tests in the
     * class.
     */
    private static long time = 0;

    private static void touch(View view, int action, float x, float y) {
        time += 20;
        // Down time 0 and no meta state; only the event time, action and position vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * Two fingers, centred on the view, from one distance apart to another.
     */
    private static void pinch(View view, float from, float to) {
        // Pinch gestures use their own down time from the uptime clock, apart from touch's clock.
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Events: step 0 first finger down, step 1 second finger down, steps 2 to 10 moves, step
        // 11 second finger up, then a final up.
        int steps = 10;
        for (int step = 0; step <= steps + 1; step++) {
            // Span runs linearly from from to to; from 600 to 300 it is 600 at step 0, 450 at step
            // 5 and 300 at steps 10 and 11.
            float span = step > steps ? to : from + (to - from) * step / steps;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            if (step == 1) {
                // Pointer index 1 is packed into the action's index bits, marking the second
                // finger as the one going down.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (step == steps + 1) {
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            // Only the first event carries a single finger; every later event in the loop carries
            // both.
            int pointers = step == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
            for (int p = 0; p < pointers; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                // The fingers sit symmetrically about the view's centre, so only their distance
                // changes from step to step.
                coords[p].x = cx + (p == 0 ? -span / 2 : span / 2);
                coords[p].y = cy;
                coords[p].pressure = 1;
                coords[p].size = 1;
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20L, action, pointers,
                    properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The closing up event lifts the remaining finger at its last position, cx - to/2, ending
        // the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + (steps + 2) * 20L, MotionEvent.ACTION_UP,
                cx - to / 2, cy, 0));
    }
}
