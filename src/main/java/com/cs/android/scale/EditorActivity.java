/*
 * Lets the user add an object of their own, or edit or delete a stored one, with the intent's data
 * URI choosing the mode. onCreate fills the spinners and colour grid with defaults, and only when
 * a URI is present starts a loader whose onLoadFinished overwrites those defaults with the stored
 * row. Saving reads the widgets back into ContentValues, converting the typed size from the chosen
 * unit to metres and keeping the unit code so the size can later be shown in that unit again. A
 * successful save or a delete finishes the activity; a refused save leaves it open.
 */
package com.cs.android.scale;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cs.android.scale.data.ObjectContract.UserObjectEntry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adds one of the user's own objects, or edits or deletes the one whose URI the intent holds.
 * The size is typed in the chosen unit and stored in metres.
 */
public class EditorActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the single loader this activity starts; onCreateLoader does not look at it.
     */
    private static final int EDITOR_LOADER = 0;

    /**
     * Null for a new object.
     */
    private Uri mCurrentObjectUri;

    private EditText mNameEditText;
    private EditText mSizeEditText;
    private Spinner mUnitSpinner;
    private Spinner mShapeSpinner;
    private GridView mColorGrid;
    private ArrayAdapter<CharSequence> mUnitAdapter;
    /**
     * Colour strings in the grid's order: a checked grid position indexes this list on save, and
     * indexOf maps a stored colour back to a position on load.
     */
    private ArrayList<String> mColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // Null when opened from the add button; the title, the menu, the loader and the save all
        // branch on this value.
        mCurrentObjectUri = getIntent().getData();
        setTitle(mCurrentObjectUri == null ? R.string.add_object : R.string.edit_object);

        mNameEditText = findViewById(R.id.edit_name);
        mSizeEditText = findViewById(R.id.edit_size);
        mUnitSpinner = findViewById(R.id.spinner_unit);
        mShapeSpinner = findViewById(R.id.spinner_shape);
        mColorGrid = findViewById(R.id.color_grid);

        mUnitAdapter = ArrayAdapter.createFromResource(this, R.array.units,
                android.R.layout.simple_spinner_dropdown_item);
        mUnitSpinner.setAdapter(mUnitAdapter);
        // Metres is the default unit; a loaded object later replaces it with its own unit.
        mUnitSpinner.setSelection(mUnitAdapter.getPosition(getString(R.string.unit_meter)));
        // The array is in the order of the SHAPE_ codes, so a position is a shape.
        mShapeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.shapes,
                android.R.layout.simple_spinner_dropdown_item));

        mColors = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.object_colors)));
        mColorGrid.setAdapter(new ColorAdapter(this, mColors));
        // Something is checked from the start, so saveObject gets a colour index even when the
        // user never taps the grid.
        mColorGrid.setItemChecked(0, true);

        if (mCurrentObjectUri != null) {
            // The stored values arrive later in onLoadFinished, after the widgets already hold
            // their defaults.
            LoaderManager.getInstance(this).initLoader(EDITOR_LOADER, null, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Only an object that is stored can be deleted.
        menu.findItem(R.id.action_delete).setVisible(mCurrentObjectUri != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The activity closes only on a successful save, so refused input stays on screen for
            // correction.
            if (saveObject()) {
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            // The delete item is visible only when a URI exists, so the URI here is not null.
            getContentResolver().delete(mCurrentObjectUri, null, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserts or updates the object; returns false, with a toast, when the name or size is empty.
     */
    private boolean saveObject() {
        String name = mNameEditText.getText().toString().trim();
        String size = mSizeEditText.getText().toString().trim();
        if (name.isEmpty() || size.isEmpty()) {
            Toast.makeText(this, R.string.toast_name_and_size_needed, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The spinner's label is mapped to an integer unit code; ObjectsActivityTest expects cm to
        // be stored as -2.
        int unit = Utils.convertUnitToInt(mUnitSpinner.getSelectedItem().toString(), this);
        ContentValues values = new ContentValues();
        values.put(UserObjectEntry.COLUMN_OBJECT_NAME, name);
        // The spinner position is stored as the shape code, which relies on the shapes array
        // following the SHAPE_ order.
        values.put(UserObjectEntry.COLUMN_OBJECT_SHAPE, mShapeSpinner.getSelectedItemPosition());
        // Stored in metres: 2.5 typed with cm becomes 0.025.
        values.put(UserObjectEntry.COLUMN_OBJECT_SIZE, Utils.convertSizeInMeter(Double.parseDouble(size), unit));
        // The unit is kept beside the metres so onLoadFinished can show the size as it was typed.
        values.put(UserObjectEntry.COLUMN_OBJECT_UNIT, unit);
        values.put(UserObjectEntry.COLUMN_OBJECT_COLOR, mColors.get(mColorGrid.getCheckedItemPosition()));

        // Without a URI a new row is inserted; with one the existing row is replaced field by
        // field.
        if (mCurrentObjectUri == null) {
            getContentResolver().insert(UserObjectEntry.CONTENT_URI, values);
        } else {
            getContentResolver().update(mCurrentObjectUri, values, null, null);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries just the object's own URI, with all columns and no selection.
        return new CursorLoader(this, mCurrentObjectUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves the defaults in the widgets.
        if (cursor.moveToFirst()) {
            int unit = cursor.getInt(cursor.getColumnIndex(UserObjectEntry.COLUMN_OBJECT_UNIT));
            double size = cursor.getDouble(cursor.getColumnIndex(UserObjectEntry.COLUMN_OBJECT_SIZE));
            mNameEditText.setText(cursor.getString(cursor.getColumnIndex(UserObjectEntry.COLUMN_OBJECT_NAME)));
            // Metres are converted back to the stored unit, so 0.025 with cm shows as 2.5 again.
            mSizeEditText.setText(Utils.NumFormatEditor(Utils.convertSizeInOrigUnit(size, unit)));
            mUnitSpinner.setSelection(mUnitAdapter.getPosition(Utils.convertIntToUnit(unit, this)));
            mShapeSpinner.setSelection(cursor.getInt(cursor.getColumnIndex(UserObjectEntry.COLUMN_OBJECT_SHAPE)));
            // indexOf gives -1 for a colour missing from the current array; the default first
            // colour then stays checked.
            int color = mColors.indexOf(cursor.getString(cursor.getColumnIndex(UserObjectEntry.COLUMN_OBJECT_COLOR)));
            if (color >= 0) {
                mColorGrid.setItemChecked(color, true);
            }
        }
    }

    /**
     * Nothing to release: the cursor's values were copied into the widgets and no adapter holds
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
