package com.cs.android.scale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.android.scale.data.ObjectContract;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment where the user picks the objects to compare. It keeps objectList, objectIds and
 * spinnerPositions parallel by index, and persists the ids and positions per index in the
 * "Spinner" preferences so the selection survives a restart.
 */
public class SelectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        CardViewAdapter.CardViewCallbacks{

    private static final String LOG_TAG = "SelectionFragment";
    private static final int OBJECT_LOADER = 0;

    private CardViewAdapter mCardViewAdapter;
    private RecyclerView mRecyclerView;
    private Button mStartButton;
    private double mScale;

    private SharedPreferences mSharedPrefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    private ArrayList<Long> objectIds;
    private ArrayList<Integer> spinnerPositions;
    private int objectCounter;
    private SharedPreferences spinnerSelectionPref;
    private final static String PREFS_NAME = "Spinner";
    private ArrayList<ObjectData> objectList;

    private boolean mRatioIsTooExtreme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        View rootView = inflater.inflate(R.layout.fragment_selection, container, false);

        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The resource lookup would throw while the fragment has no activity.
                if (getActivity() != null) {
                    String pref_key = getActivity().getResources().getString(R.string.pref_order_key);
                    if (key.equals(pref_key)) {
                        // Only a change to the sort order needs a reload; the loader reads that
                        // preference when it is created.
                        getLoaderManager().restartLoader(OBJECT_LOADER, null, SelectionFragment.this);
                    }
                }
            }
        };
        mSharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);

        // saved preferences from previous session: object counter, spinner positions,
        // spinner ids + add current ids and positions to lists
        spinnerSelectionPref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to two objects on first run, since a comparison needs at least two.
        objectCounter = spinnerSelectionPref.getInt("objectCounter", 2);
        spinnerPositions = new ArrayList<>();
        for (int i = 0; i < objectCounter; i++) {
            // With no saved value, slot i defaults to spinner position i, so the first run shows
            // different entries in each slot.
            spinnerPositions.add(spinnerSelectionPref.getInt("userChoiceSpinnerPosition" + i, i));
        }
        objectIds = new ArrayList<>();
        for (int i = 0; i < objectCounter; i++) {
            // Falls back to i as the id, so a first-run slot matches whichever row has _id equal
            // to its index.
            long spinnerId = spinnerSelectionPref.getLong("userChoiceSpinnerId" + i, i);
            objectIds.add(spinnerId);
        }

        mStartButton = rootView.findViewById(R.id.start_button);
        FloatingActionButton fab = rootView.findViewById(R.id.add_button_selection);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        objectList = new ArrayList<>();
        mCardViewAdapter = new CardViewAdapter(getActivity(), null, spinnerPositions, objectIds, this);
        mRecyclerView.setAdapter(mCardViewAdapter);

        // add swipe functionality to recyclerview to remove objects
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                removeObject(viewHolder);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // disable swiping while only two objects are shown
                if (recyclerView.getChildCount() <= 2) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is set by the last selection or removal, so the button just warns
                // instead of launching a comparison that cannot be drawn.
                if (mRatioIsTooExtreme) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_extreme_size_ratio), Toast.LENGTH_SHORT).show();
                } else {
                    // start the comparison of the objects by starting a new activity with an intent
                    // pass objects to new intent via bundle with an ArrayList of Parcelable objects
                    Intent intent = new Intent(getActivity(), ComparisonActivity.class);
                    Bundle objectBundle = new Bundle();
                    // ComparisonActivity receives the list under the "objects" key; renaming the
                    // key must be done on both sides.
                    objectBundle.putParcelableArrayList("objects", objectList);
                    intent.putExtras(objectBundle);
                    startActivity(intent);
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //keep track of how many objects user wants to compare
                objectCounter++;
                SharedPreferences.Editor editor = spinnerSelectionPref.edit();
                editor.putInt("objectCounter", objectCounter);
                editor.apply();

                // when add button pressed: add a new spinner to the card view adapter
                mCardViewAdapter.addObject();
                // Index of the newly added last slot, e.g. counter 3 scrolls to position 2.
                mRecyclerView.smoothScrollToPosition(objectCounter - 1);
            }
        });

        getLoaderManager().initLoader(OBJECT_LOADER, null, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Sort column comes from the preferences and is used as raw SQL ORDER BY text with " asc"
     * appended.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Sort order: ascending, by the column chosen in the preferences
        String sortOrder =  mSharedPrefs.getString(getString(R.string.pref_order_key),
                getString(R.string.pref_order_default));

        return new CursorLoader(getActivity(),
                ObjectContract.CONTENT_URI,
                null,
                null,
                null,
                sortOrder + " asc");
    }

    /**
     * Scans every row against every selected id, so the cost is rows times selections. A matching
     * row goes to the same index in objectList as its id in objectIds. Rows that match no id are
     * skipped, so objectList can stay shorter than objectIds.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // to fill up object list with data from db
        // Cursor data contains list of ALL objects from db, objectList contains only objects
        // selected by user; create ObjectData instance and add it to objectList
        // objectList is given to comparison activity upon pressing compare button
        String name;
        int shape;
        double size;
        int unitOfMeasurement;
        String color;

        // A loader hands a kept cursor on again where it was left, so the rows are read from the
        // first.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            for (int i=0; i < objectIds.size(); i++){
                if (data.getLong(data.getColumnIndex("_id")) == objectIds.get(i)) {
                    name = data.getString(data.getColumnIndex("name"));
                    shape = data.getInt(data.getColumnIndex("shape"));
                    size = data.getDouble(data.getColumnIndex("size"));
                    unitOfMeasurement = data.getInt(data.getColumnIndex("unit"));
                    color = data.getString(data.getColumnIndex("color"));

                    ObjectData tempObject = new ObjectData(name, shape, size, unitOfMeasurement, color);
                    // Lower indices whose rows come later in the sort order hold this object
                    // until their own row is read.
                    if (objectList.size() <= i) {
                        objectList.addAll(Collections.nCopies(i + 1 - objectList.size(), tempObject));
                    } else {
                        objectList.set(i, tempObject);
                    }
                }
            }
        }
        // The adapter gets the full cursor for its spinners, not just the selected rows.
        mCardViewAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCardViewAdapter.swapCursor(null);
    }

    /**
     * Called when the spinner at list position `position` picks an entry. The saved keys, the
     * three lists and the ratio warning are all updated together so they stay consistent.
     */
    @Override
    public void onSpinnerItemSelected(ObjectData object, int position, int spinnerPosition, long spinnerId) {
        // stores spinner ids and positions in shared prefs so if user restarts app their selection persists
        // add object selected in spinner to objectList
        SharedPreferences.Editor editor = spinnerSelectionPref.edit();
        editor.putLong("userChoiceSpinnerId" + position, spinnerId);
        editor.putInt("userChoiceSpinnerPosition" + position, spinnerPosition);
        editor.apply();

        // The first selection for a new slot appends. objectIds and spinnerPositions must already
        // hold that index, or set() below throws.
        if (objectList.size() <= position) {
            objectList.add(object);
        } else {
            objectList.set(position, object);
        }
        objectIds.set(position, spinnerId);
        spinnerPositions.set(position, spinnerPosition);

        updateTitle();
        int largeInPx = getLargeInPx();
        // Threshold in pixels for the largest object's drawn size; above it the comparison is
        // blocked.
        mRatioIsTooExtreme = largeInPx > 15000000;
        colorStartButton();
    }

    @Override
    public void onRemoveIconClick(RecyclerView.ViewHolder viewHolder) {
        removeObject(viewHolder);
    }

    /**
     * The list never drops below two objects. After removal, the saved keys are rewritten from
     * index 0 so they match the shifted lists. The key at the old last index is cleared because
     * nothing maps to it any more.
     */
    private void removeObject(RecyclerView.ViewHolder viewHolder) {
        if (objectList.size() > 2) {
            objectCounter--;
            // Read before any list changes; all three parallel lists are removed at this same
            // index.
            int position = viewHolder.getAdapterPosition();

            // remove all elements related to object to be deleted
            objectList.remove(position);
            objectIds.remove(position);
            spinnerPositions.remove(position);

            // remove the preferences stored under the last index, which is no longer in use
            SharedPreferences.Editor editor = spinnerSelectionPref.edit();
            // objectCounter is already decremented, so it now names the old last index, e.g. 4
            // objects then removing one clears index 3.
            editor.remove("userChoiceSpinnerId" + objectCounter)
                    .remove("userChoiceSpinnerPosition" + objectCounter);

            editor.putInt("objectCounter", objectCounter);

            // reindex spinner ids and positions of the remaining objects
            for (int i = 0; i < objectList.size(); i++) {
                editor.putLong("userChoiceSpinnerId" + i, objectIds.get(i));
                editor.putInt("userChoiceSpinnerPosition" + i, spinnerPositions.get(i));
            }

            editor.apply();

            // The adapter is updated after the prefs so its rows match the trimmed lists.
            mCardViewAdapter.removeObject(position);
            updateTitle();
            int largeInPx = getLargeInPx();
            mRatioIsTooExtreme = largeInPx > 15000000;
            colorStartButton();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_you_need_2_objects),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the largest-to-smallest size ratio in the title, e.g. sizes 2 and 7 give 3.5. mScale
     * is also read by getLargeInPx, so this must run first.
     */
    private void updateTitle() {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        if (objectList.size() >= 2) {
            // A zero minimum size would give an infinite ratio.
            mScale = getMax() / getMin();
            getActivity().setTitle(getString(R.string.app_name) + ": " + decimalFormat.format(Utils.roundToSignificantFigures(mScale, 3)));
        }
    }

    private void colorStartButton() {
        if (mRatioIsTooExtreme) {
            mStartButton.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(), R.color.start_button_warning, null));
            mStartButton.setText(getResources().getString(R.string.ratio_is_too_high));
        } else {
            mStartButton.setBackgroundTintList(ResourcesCompat.getColorStateList(getResources(), R.color.start_button_ok, null));
            mStartButton.setText(getResources().getString(R.string.start_comparison));
        }
    }

    /**
     * Starting from 0 assumes sizes are positive.
     */
    private double getMax() {
        double maxSize = 0;
        for (int i = 0; i < objectList.size(); i++) {
            double tempSize = objectList.get(i).getSize();
            if (tempSize > maxSize) {
                maxSize = tempSize;
            }
        }
        return maxSize;
    }

    private double getMin() {
        double minSize = objectList.get(0).getSize();
        for (int i = 1; i < objectList.size(); i++) {
            double tempSize = objectList.get(i).getSize();
            if (tempSize < minSize) {
                minSize = tempSize;
            }
        }
        return minSize;
    }

    /**
     * Returns the pixel size the largest object would need. If the smallest object, drawn at
     * screenWidth / mScale, falls below the minimum size (or minimum thickness for non-circle
     * shapes), the smallest is pinned to that minimum. The largest then scales up by mScale.
     * Otherwise the largest simply fills the screen width. ComparisonActivity draws by the same rule.
     */
    private int getLargeInPx() {
        return getLargeInPx(getResources(), objectList, mScale);
    }

    static int getLargeInPx(Resources resources, List<ObjectData> objectList, double scale) {

        ArrayList<ObjectData> objectListSortedBySize = new ArrayList<>(objectList);
        Collections.sort(objectListSortedBySize, ObjectData.OBJECT_DATA_COMPARATOR);

        // Uses the shorter screen side minus the status bar, so the result is the same in either
        // orientation.
        int minDim = (int) Utils.getMinDim(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels - getStatusBarHeight(resources));
        int screenWidth = minDim - ((int) resources.getDimension(R.dimen.activity_margin)) * 2;

        // take smallest object as reference for minimum allowed object size and minimum object thickness
        int smallInPx = (int) (screenWidth / scale);
        int minObjSizeInPx = (int) resources.getDimension(R.dimen.MIN_OBJ_SIZE);
        int minObjThicknessInPx = (int) resources.getDimension(R.dimen.MIN_OBJ_THICKNESS);
        int objDimensionToObjThickness = resources.getInteger(R.integer.OBJ_DIMENSION_TO_THICKNESS);

        // After sorting with the comparator, index 0 is taken to be the smallest object; shape 0
        // has no thickness limit.
        int shapeOfSmallest = objectListSortedBySize.get(0).getShape();

        boolean shapeTooSmall = false;
        if (smallInPx < minObjSizeInPx || ((shapeOfSmallest != ObjectContract.ObjectEntry.SHAPE_CIRCLE) && (smallInPx < objDimensionToObjThickness * minObjThicknessInPx))) {
            shapeTooSmall = true;
        }

        int largestInPx;
        if (shapeTooSmall) {
            int shapeThickness;
            if (shapeOfSmallest != ObjectContract.ObjectEntry.SHAPE_CIRCLE) {
                shapeThickness = objDimensionToObjThickness * minObjThicknessInPx;
            } else {
                shapeThickness = minObjSizeInPx;
            }
            largestInPx = (int) (shapeThickness * scale);
        } else {
            largestInPx = screenWidth;
        }
        return largestInPx;
    }

    private static int getStatusBarHeight(Resources resources) {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name; gives 0 if the resource is absent.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

}
