package com.cs.android.scale;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cs.android.scale.data.ObjectContract.ObjectEntry;

public class ObjectCursorAdapter extends CursorAdapter {

    private static final String LOG_TAG = "ObjectCursorAdapter";
    private final Context mContext;

    public ObjectCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mContext = context;
    }


    /**
     * MAKES A NEW BLANK LIST ITEM VIEW. NO DATA IS BOUND TO THE VIEWS. USED BOTH FOR PRESET OBJECTS
     * AND FOR USER'S SAVED ONES.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates the layout; bindView fills in all the data.
        return LayoutInflater.from(context).inflate(R.layout.object_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find the individual views that will be modified in the list item layout
        TextView nameTextView = view.findViewById(R.id.name);
        TextView sizeTextView = view.findViewById(R.id.size);
        TextView unitTextView = view.findViewById(R.id.list_item_unit);
        ImageView pictureImageView = view.findViewById(R.id.list_item_pic);
        TextView infoTextView = view.findViewById(R.id.list_item_info_text);
        ImageView infoEditImageView = view.findViewById(R.id.list_item_info_edit);
        LinearLayout linearLayout = view.findViewById(R.id.list_item_container);

        // Find the columns
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int shape = cursor.getInt(cursor.getColumnIndex("shape"));
        double objectSize = cursor.getDouble(cursor.getColumnIndex("size"));
        String objectColor = cursor.getString(cursor.getColumnIndex("color"));
        int unit = cursor.getInt(cursor.getColumnIndex("unit"));
        String description = cursor.getString(cursor.getColumnIndex("description"));

        // Set as default
        infoTextView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);

        // Set default background color
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightBackground));

        // Used to differentiate preset objects from user's saved ones
        int objectId = cursor.getInt(cursor.getColumnIndex("_id"));

        // Rows with _id of START_DATA_ID or more are treated as preset objects and get an info icon
        // plus their description. Lower ids get an edit icon and no description text.
        if (objectId >= ObjectEntry.START_DATA_ID) {
            // It's a preset object
            infoEditImageView.setImageResource(R.drawable.ic_info);
            infoTextView.setText(description);
        } else {
            // It's user's saved object
            infoEditImageView.setImageResource(R.drawable.ic_edit);
        }

        // Re-set image view dimensions depending on the object's shape
        pictureImageView.requestLayout();
        // setImageViewDim writes straight into the existing layout params. The requestLayout call
        // above makes the new size take effect on a recycled view.
        setImageViewDim(pictureImageView, shape, context);

        // Update picture
        int color = Color.parseColor(objectColor);
        Drawable pictureDrawable = Utils.getShapeDrawable(context, shape);
        // mutate() keeps the tint on this row's drawable instead of the shared shape resource.
        pictureDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        pictureImageView.setImageDrawable(pictureDrawable);

        // Update texts
        nameTextView.setText(name);
        // The stored size is converted back to the object's original unit before formatting, so it
        // matches the unit label set below.
        sizeTextView.setText(Utils.NumFormat(Utils.convertSizeInOrigUnit(objectSize, unit)));
        unitTextView.setText(Utils.convertIntToUnit(unit, context));

    }

    /**
     * Sizes the picture by shape: shape 2 uses the thin dimension for height, shape 3 uses it for
     * width, and any other value gets a square using the standard dimension.
     */
    private void setImageViewDim(ImageView imageView, int shapeInt, Context context) {

        // Set the image view width and height. Make width and height object shape dependent:
        switch (shapeInt) {
            default:
                imageView.getLayoutParams().height = (int)
                        context.getResources().getDimension(R.dimen.objects_image_view_dim);
                imageView.getLayoutParams().width = (int)
                        context.getResources().getDimension(R.dimen.objects_image_view_dim);
                break;
            case ObjectEntry.SHAPE_LENGTH:
                imageView.getLayoutParams().height = (int)
                        context.getResources().getDimension(R.dimen.comparison_obj_thickness);
                imageView.getLayoutParams().width = (int)
                        context.getResources().getDimension(R.dimen.objects_image_view_dim);
                break;
            case ObjectEntry.SHAPE_HEIGHT:
                imageView.getLayoutParams().height = (int)
                        context.getResources().getDimension(R.dimen.objects_image_view_dim);
                imageView.getLayoutParams().width = (int)
                        context.getResources().getDimension(R.dimen.comparison_obj_thickness);
                break;
        }
    }
}
