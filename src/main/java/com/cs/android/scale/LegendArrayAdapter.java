/*
 * Fills legend rows from a list of ObjectData: each row shows the name, the size converted back to
 * the object's own unit and formatted, the unit label, and a tinted circle. getView reuses a
 * recycled row when one is given, otherwise inflates one, then asks getPreviewDrawable for the
 * circle in the chosen color. The color is the object's own unless the adapter was built with a
 * contrast list, whose colors rows cycle through.
 */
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class LegendArrayAdapter extends ArrayAdapter<ObjectData> {

    private final Context mContext;
    /**
     * Picks the color source in getView: false uses each object's color string, true uses
     * mContrastColors; each constructor sets this flag together with the state it needs.
     */
    private boolean contrastColors;
    private ArrayList<Integer> mContrastColors;

    // Constructor for regular usage
    public LegendArrayAdapter(Context context, List<ObjectData> objectDataList) {
        super(context, 0, objectDataList);
        contrastColors = false;
        mContext = context;
    }

    // Constructor to use contrast colors
    public LegendArrayAdapter(Context context, List<ObjectData> objectDataList, ArrayList<Integer> colors) {
        super(context, 0, objectDataList);
        mContext = context;
        mContrastColors = colors;
        contrastColors = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView which is recycled from previously used view
        View listItemView = convertView;

        // Check if the existing view is being reused, otherwise inflate the view
        if (listItemView == null) {
            // Passing false for attachToRoot lets the parent supply layout params while the list
            // attaches the row itself.
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.legend_item, parent, false);
        }

        // Get the ObjectData object located at this position in the list
        ObjectData currentObject = getItem(position);

        TextView objectName = listItemView.findViewById(R.id.legend_name);
        objectName.setText(currentObject.getName());

        TextView objectSize = listItemView.findViewById(R.id.legend_size);
        objectSize.setText(Utils.NumFormat(Utils.convertSizeInOrigUnit(currentObject.getSize(), currentObject.getUnit())));

        TextView objectUnit = listItemView.findViewById(R.id.legend_unit);
        objectUnit.setText(Utils.convertIntToUnit(currentObject.getUnit(), mContext));

        // Display color on legend item
        ImageView objectColor = listItemView.findViewById(R.id.legend_color);
        // Parsed even when a contrast color replaces it, so the color string is read in both
        // modes.
        int color = Color.parseColor(currentObject.getColor());
        if (contrastColors) {
            // Rows cycle through the list: with 4 colors, position 9 gives (9 + 4) % 4 = 1, the
            // second color.
            int nbContrastColors = mContrastColors.size();
            // Make index stay in range and ultimately get modulo
            color = mContrastColors.get((position + nbContrastColors) % nbContrastColors);
        }
        objectColor.setBackground(getPreviewDrawable(color));

        return listItemView;
    }

    private Drawable getPreviewDrawable(int color) {
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.object_circle);
        // mutate() gives this drawable its own state, so the MULTIPLY tint does not spread to
        // other circles loaded from the same resource.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return icon;
    }

}
