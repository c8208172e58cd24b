package com.cs.android.scale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * ColorAdapter class which extends ArrayAdapter to display a list of hex color values
 * as colored circles.
 */

public class ColorAdapter extends ArrayAdapter<String> {

    // Context used to load resources.
    private final Context mContext;

    /**
     * Constructor of ColorAdapter.
     * @param context Context (to receive resources)
     * @param colors  ArrayList<String> List of hex color values
     */
    public ColorAdapter(Context context, ArrayList<String> colors) {
        // A resource id of 0 is allowed because getView inflates its own layout.
        super(context, 0, colors);
        mContext = context;
    }

    /**
     * Returns the view of a color item: a circle tinted with the item's color.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Views are inflated only when there is nothing to recycle; a recycled view just gets a
        // new tint.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.color_picker_item, parent, false);
        }

        // Init variables:
        String currentItem = getItem(position);

        ImageView colorItemView = convertView.findViewById(R.id.color_item);
        // mutate() gives each item its own drawable state, so each filter colours only its own
        // circle. Each string must be a colour Color.parseColor accepts, or it throws.
        Drawable colorImage = ContextCompat.getDrawable(mContext, R.drawable.object_circle).mutate();
        colorImage.setColorFilter(Color.parseColor(currentItem), PorterDuff.Mode.MULTIPLY);

        colorItemView.setImageDrawable(colorImage);

        return convertView;
    }
}
