package com.cs.android.scale;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cs.android.scale.data.ObjectContract;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Draws the objects that SelectionFragment hands on under "objects", each in its shape and colour
 * and all to one scale, centred on each other inside ZoomLayout, with a legend below.
 */
public class ComparisonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);

        // A copy: without parceling the extra is the caller's own list. Sorted from the smallest,
        // so the legend lists the objects in that order and the largest is drawn first, below.
        ArrayList<ObjectData> objects = new ArrayList<>(
                getIntent().<ObjectData>getParcelableArrayListExtra("objects"));
        // Ascending size, so the last element is the largest and the first the smallest; the list
        // must not be empty.
        Collections.sort(objects, ObjectData.OBJECT_DATA_COMPARATOR);
        double maxSize = objects.get(objects.size() - 1).getSize();
        // The ratio of the largest size to the smallest: a person of 1.75 and an ant of 0.005 give
        // 350.
        int largeInPx = SelectionFragment.getLargeInPx(getResources(), objects,
                maxSize / objects.get(0).getSize());

        // Stays null unless the contrast preference is on; null means each object keeps its own
        // colour.
        ArrayList<Integer> contrastColors = null;
        ListView legend = findViewById(R.id.legend_list);
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_contrast_key), false)) {
            contrastColors = new ArrayList<>();
            for (int color : getResources().getIntArray(R.array.contrast_colors)) {
                contrastColors.add(color);
            }
            legend.setAdapter(new LegendArrayAdapter(this, objects, contrastColors));
        } else {
            legend.setAdapter(new LegendArrayAdapter(this, objects));
        }

        FrameLayout drawing = findViewById(R.id.comparison_drawing);
        // The drawing is a square exactly as wide as the largest object is drawn.
        drawing.getLayoutParams().width = largeInPx;
        drawing.getLayoutParams().height = largeInPx;
        int objDimensionToObjThickness = getResources().getInteger(R.integer.OBJ_DIMENSION_TO_THICKNESS);
        // From the largest down, so in the FrameLayout each smaller object is added later and lies
        // on top of the larger ones.
        for (int i = objects.size() - 1; i >= 0; i--) {
            ObjectData object = objects.get(i);
            // For example, largeInPx 700 and a size of 0.005 against a maximum of 1.75 give 2 px.
            int sizeInPx = (int) Math.round(largeInPx * object.getSize() / maxSize);
            int width = sizeInPx;
            int height = sizeInPx;
            if (object.getShape() == ObjectContract.ObjectEntry.SHAPE_LENGTH) {
                // Integer division: a lying object is drawn as thick as its length divided by the
                // ratio, rounded down.
                height = sizeInPx / objDimensionToObjThickness;
            } else if (object.getShape() == ObjectContract.ObjectEntry.SHAPE_HEIGHT) {
                width = sizeInPx / objDimensionToObjThickness;
            }
            // The legend gives row i the contrast colour i, so the drawing does the same.
            int color = contrastColors == null ? Color.parseColor(object.getColor())
                    : contrastColors.get(i % contrastColors.size());
            Drawable image = Utils.getShapeDrawable(this, object.getShape());
            // mutate() keeps the filter off other drawables loaded from the same resource;
            // MULTIPLY tints the shape.
            image.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            ImageView imageView = new ImageView(this);
            // FIT_XY stretches the shape to the width and height set below, even when they differ.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(image);
            drawing.addView(imageView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }

        // Zooming out ends where the whole drawing fits the screen, zooming in at the drawn size.
        Resources system = Resources.getSystem();
        float minDim = Utils.getMinDim(system.getDisplayMetrics().widthPixels,
                system.getDisplayMetrics().heightPixels);
        ZoomLayout zoomLayout = findViewById(R.id.zoom_layout);
        // Capped at 1 so a drawing smaller than the screen is not zoomed out: a 320 px screen and
        // a 1000 px drawing give 0.32.
        zoomLayout.setMinZoom(Math.min(1f, minDim / largeInPx));
        zoomLayout.setMaxZoom(1f);
    }
}
