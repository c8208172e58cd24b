package com.cs.android.scale;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.android.scale.data.ObjectContract.ObjectEntry;

import java.util.ArrayList;

/**
 * This is CardViewAdapter which extends RecyclerView.Adapter.
 * It manages the display of each recyclerView item: displays an image of the object
 * in the shape of the object (in the correct dimensions, so differentiate between
 * line and circle or square).
 * Below the object image the size number and unit are displayed and a spinner on the bottom of the item.
 * Handles the functionality of the spinner, the function of clicking the item opens its spinner,
 * and the removal of items with a click on the remove icon of an item.
 */

public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

    // Constant(s):
    private final static String LOG_TAG = CardViewAdapter.class.getSimpleName();

    // Member variables:
    private Cursor dataCursor;
    /**
     * One entry per card, indexed by adapter position; isEnabled and getDropDownView read the
     * entry at holder.getAdapterPosition(), so this list must stay as long as mObjectIds.
     */
    private final ArrayList<Integer> mSpinnerPositions;
    /**
     * Its size is the item count, and each entry is the cursor _id that card starts on.
     */
    private final ArrayList<Long> mObjectIds;
    private final CardViewCallbacks mListener;
    private final Context mContext;
    /**
     * Cursor position last picked in any spinner; addObject starts the next card one row after it.
     */
    private int lastSelectedSpinnerPosition;
    /**
     * Shared by all cards and overwritten on each selection, so it only ever holds the most
     * recently selected object.
     */
    private ObjectData mObject;

    /**
     * Constructor of CardViewAdapter
     * @param context  Context  Context to get resources
     * @param cursor   Cursor   Object cursor
     * @param spinnerPositions ArrayList<Integer>   List of each spinner's position (index)
     * @param objectIds ArrayList<Long>   List of each object's ID
     * @param listener CardViewCallbacks  Listener for spinner item selection
     *                                    and removal icon clicks
     */
    public CardViewAdapter(Context context, Cursor cursor, ArrayList<Integer> spinnerPositions,
            ArrayList<Long> objectIds, CardViewCallbacks listener) {
        // Kept as given and may be null; swapCursor can replace it later.
        dataCursor = cursor;
        mListener = listener;
        mObjectIds = objectIds;
        // Both lists are held by reference, not copied, so changes made by the caller are seen
        // here and the reverse.
        mSpinnerPositions = spinnerPositions;
        mContext = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Member variables:
        public View mHolderView;
        public ImageView mImage;
        public ImageView mRemoveIcon;
        public TextView mSize;
        public TextView mUnit;
        public Spinner mSpinner;

        /**
         * Constructor of the ViewHolder class of the CardViewAdapter and its findViewById() calls.
         * @param v : View  card_view_item layout
         */
        public ViewHolder(View v) {
            super(v);
            mHolderView = v;
            mImage = v.findViewById(R.id.card_view_image);
            mSize = v.findViewById(R.id.card_view_size);
            mUnit = v.findViewById(R.id.card_view_unit);
            mSpinner = v.findViewById(R.id.card_view_spinner);
            mRemoveIcon = v.findViewById(R.id.remove_icon);
        }
    }

    // Interface for CardViewAdapter.
    public interface CardViewCallbacks {
        void onSpinnerItemSelected(ObjectData object, int holderPosition, int itemPosition, long id);
        void onRemoveIconClick(RecyclerView.ViewHolder holder);
    }

    /**
     * onCreateViewHolder creates the view of the item container.
     * Inflate a card_view_item and create a new view holder for it.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * onBindViewHolder manages the functionality of each view (of the item container).
     * Sets each item containers spinner to the SimpleCursorAdapter to be able to select
     * relevant object data to change views of the holder itself (declared via the mObject).
     * Disables already selected spinner items and handles different item container
     * states in which certain view's content changes are needed.
     * @param holder :  ViewHolder  View container of a card view item
     * @param position :  int  Position of the viewHolder of the container
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Only the name column is bound by the cursor adapter; size and unit are filled in by hand
        // in getDropDownView.
        String[] fromColumns = {"name"};
        int[] toViewIDs = {R.id.dropdown_item_name};

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                R.layout.spinner_item, dataCursor,
                fromColumns, toViewIDs, 0) {
            /**
             * Disables spinner items that are already selected in other spinners.
             * @param position : int  Position of the dropdown item
             * @return boolean Returns if spinner item with current position is enabled (true)
             *                 or not (false).
             */
            @Override
            public boolean isEnabled(int position) {
                // A row is disabled when another card has chosen it, but stays enabled for the
                // card that has it, so the current choice can be selected again.
                for (int i = 0; i < mSpinnerPositions.size(); i++) {
                    if (mSpinnerPositions.get(i) == position) {
                        // Integer values are unboxed before comparing with an int, so this is a
                        // value comparison. Returns false if the holder is no longer bound
                        // (position -1 makes get throw).
                        if (mSpinnerPositions.get(holder.getAdapterPosition()) != position) {
                            return false;
                        }
                    }
                }
                return true;
            }

            /**
             * Handles design and appearance of each spinners dropdown item views.
             * Sets content of name, size and unit each spinner dropdown item.
             * Changes colors of a dropdown item's text views according to the
             * positions of the spinners (and which are disabled or enabled) and if its selected.
             * @param position : int  Position of the dropdown item
             * @param convertView : View  Actual view of the dropdown item
             * @param parent : ViewGroup  Parent View of the dropdown item views
             * @return View  View of dropdown items for the cursor adapter
             */
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView name = view.findViewById(R.id.dropdown_item_name);
                TextView size = view.findViewById(R.id.dropdown_item_size);
                TextView unit = view.findViewById(R.id.dropdown_item_unit);
                double sizeInOrigUnit;
                int unitInt;
                // Reads the cursor's current row, which super.getDropDownView has just moved to
                // position.
                double sizeInMeter = dataCursor.getDouble(dataCursor.getColumnIndex("size"));
                unitInt = dataCursor.getInt(dataCursor.getColumnIndex("unit"));
                sizeInOrigUnit = Utils.convertSizeInOrigUnit(sizeInMeter, unitInt);
                size.setText(Utils.NumFormat(sizeInOrigUnit));
                unit.setText(Utils.convertIntToUnit(unitInt, mContext));

                // Colours are reset first because recycled dropdown views keep the colours they
                // had before.
                name.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                size.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                unit.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                view.setBackgroundColor(Color.TRANSPARENT);

                for (int i = 0 ; i < mSpinnerPositions.size(); i++) {
                    if (mSpinnerPositions.get(i) == position) {
                        name.setTextColor(ContextCompat.getColor(mContext, R.color.textDisabledDark));
                        size.setTextColor(ContextCompat.getColor(mContext, R.color.textDisabledDark));
                        unit.setTextColor(ContextCompat.getColor(mContext, R.color.textDisabledDark));
                        // The row this card has chosen is shown with normal text on a highlighted
                        // background instead of disabled text.
                        if (mSpinnerPositions.get(holder.getAdapterPosition()) == position) {
                            name.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                            size.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                            unit.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimaryDark));
                            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightBackgroundSelected));
                        }
                    }
                }
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        holder.mSpinner.setAdapter(adapter);

        // With no cursor the spinner keeps its default selection.
        if (dataCursor != null) {
            // The search runs over all rows; a card whose id is not found falls back to its own
            // adapter position.
            int cursorSpinnerPosition = getSpinnerPosition(
                    mObjectIds.get(position), position);

            holder.mSpinner.setSelection(cursorSpinnerPosition);
        }

        // Select object onClick from section and bind them to this view:
        holder.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * When a spinner item (in any of the card views) gets selected, its data is taken from
             * the cursor and placed inside the view of the item container.
             * @param parent : AdapterView<?>  The spinner
             * @param view : View  View of the selected item
             * @param position : int  Position of the selected item within the spinner
             * @param id : id  ID of the selected item inside the cursor.
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // All spinners share the cursor, so it is moved to the selected row first.
                dataCursor.moveToPosition(position);
                String name = dataCursor.getString(dataCursor.getColumnIndex("name"));
                int shape = dataCursor.getInt(dataCursor.getColumnIndex("shape"));
                double size = dataCursor.getDouble(dataCursor.getColumnIndex("size"));
                int unit = dataCursor.getInt(dataCursor.getColumnIndex("unit"));
                String color = dataCursor.getString(dataCursor.getColumnIndex("color"));

                mObject = new ObjectData(name, shape, size, unit, color);

                // Called on every selection, including the one setSelection makes during binding,
                // so the listener also hears about the first value when a card is bound.
                mListener.onSpinnerItemSelected(mObject, holder.getAdapterPosition(),
                        position, id);
                // Has to come after mObject is assigned, since setCardViewContent draws from it.
                setCardViewContent(holder);

                lastSelectedSpinnerPosition = position;
            }

            /**
             * Handles state of this item container when no item in the spinner is selected.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing here.
            }
        });

        // If remove icon's clickable:
        holder.mRemoveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRemoveIconClick(holder);
            }
        });

        // If a card view gets clicked will trigger spinners onclick function:
        holder.mHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mSpinner.performClick();
            }
        });
    }

    /**
     * Sets an item container's content (object image, size and unit of selected item)
     * @param holder : ViewHolder  View container of a card view item
     */
    private void setCardViewContent(ViewHolder holder) {
        // Set image of the selected object's ShapeDrawable:
        Drawable image = Utils.getShapeDrawable(mContext, mObject.getShape());
        // mutate() keeps the tint off other drawables that share the same constant state. MULTIPLY
        // tints the shape by the stored colour string, and parseColor throws on a string it cannot
        // read.
        image.mutate().setColorFilter(Color.parseColor(mObject.getColor()), PorterDuff.Mode.MULTIPLY);

        holder.mImage.setImageDrawable(image);
        holder.mImage.requestLayout();

        // Rescale image of a card view according to object's shape:
        switch (mObject.getShape()) {
            // Square and circle shapes, and any value not listed, get a square image box.
            default:
                holder.mImage.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.selection_image_view_dim);
                holder.mImage.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.selection_image_view_dim);
                break;
            // Shape 2 is drawn as a thin horizontal bar.
            case ObjectEntry.SHAPE_LENGTH:
                holder.mImage.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.comparison_obj_thickness);
                holder.mImage.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.selection_image_view_dim);
                break;
            // Shape 3 is drawn as a thin vertical bar.
            case ObjectEntry.SHAPE_HEIGHT:
                holder.mImage.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.selection_image_view_dim);
                holder.mImage.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.comparison_obj_thickness);
                break;
        }

        // Set object size and unit according to selection:
        holder.mSize.setText(Utils.NumFormat(Utils.convertSizeInOrigUnit(mObject.getSize(),
                mObject.getUnit())));
        holder.mUnit.setText(Utils.convertIntToUnit(mObject.getUnit(), mContext));
    }

    /**
     * Returns the amount of items with the ArrayList size.
     * @return int     Size of mObjectIds
     */
    @Override
    public int getItemCount() {
        return mObjectIds.size();
    }

    /**
     * Returns the cursor position of the object with the given ID, searching from the first row.
     * @param id       long    ID of the object to look for
     * @param position int     Position returned if no object with the ID is found
     */
    private int getSpinnerPosition(long id, int position) {
        boolean nextPosition = true;
        int cursorSpinnerPosition = position;

        // The condition is checked before the flag, so the cursor moves one more row after a
        // match. When the loop ends the cursor is either past the match or after the last row.
        dataCursor.moveToPosition(-1);
        while (dataCursor.moveToNext() && (nextPosition)) {
            if (dataCursor.getLong(dataCursor.getColumnIndex("_id")) == id) {
                nextPosition = false;
                cursorSpinnerPosition = dataCursor.getPosition();
            }
        }
        return cursorSpinnerPosition;
    }

    /**
     * Adds a new card view item into the recyclerView. Also adds
     * a corresponding value into the mObjectIds and mSpinnerPositions ArrayLists.
     */
    public void addObject() {
            long id;

            // Gives the new card the row after the last selection. If there is no such row it
            // falls back to the last row; with an empty cursor getLong throws.
            if (dataCursor.moveToPosition(lastSelectedSpinnerPosition + 1)){
                id = dataCursor.getLong(dataCursor.getColumnIndex("_id"));
            } else {
                dataCursor.moveToLast();
                id = dataCursor.getLong(dataCursor.getColumnIndex("_id"));
            }

            mObjectIds.add(id);
            // The new card's spinner position starts at 0 until its spinner reports a selection.
            mSpinnerPositions.add(0);
            notifyItemInserted(mObjectIds.size() - 1);
    }

    /**
     * Notifies the recyclerView that the card view at the given position was removed.
     * @param position int  Position of item container to be removed.
     */
    public void removeObject(int position) {
        // Only tells the view. The caller has to remove the entries from mObjectIds and
        // mSpinnerPositions, or the item count stays the same.
        notifyItemRemoved(position);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     * The returned old Cursor is <em>not</em> closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one. If the given new
     * Cursor is the same instance is the previously set Cursor, null is also returned.
     */

    public Cursor swapCursor(Cursor newCursor) {
        // Giving the same cursor again does nothing and returns null, so the caller does not close
        // the cursor that is still in use.
        if (dataCursor == newCursor) {
            return null;
        }

        Cursor oldCursor = dataCursor;
        dataCursor = newCursor;

        // When null is swapped in, no refresh happens, so bound views keep showing old data until
        // the next notify.
        if (dataCursor != null) {
            this.notifyDataSetChanged();
        }
        return oldCursor;
    }
}
