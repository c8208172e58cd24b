/*
 * Lists preset and user objects from one content URI, loaded by a CursorLoader into
 * ObjectCursorAdapter. Row ids tell the two kinds apart: ids at or above START_DATA_ID are
 * presets, which flip in place between their size and their description, while lower ids are user
 * objects opened in EditorActivity by appending the id to the user objects URI. The list is sorted
 * by the column named in the order preference.
 */
package com.cs.android.scale;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cs.android.scale.data.ObjectContract;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Lists all objects, preset and the user's own. A preset row shows its description when tapped,
 * a user's row opens the editor on it, and the add button opens the editor empty.
 */
public class ObjectsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int OBJECT_LOADER = 0;

    /**
     * Starts with no cursor; the loader hands one over in onLoadFinished and takes it back in
     * onLoaderReset.
     */
    private ObjectCursorAdapter mCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objects);

        ListView listView = findViewById(R.id.objects_list);
        mCursorAdapter = new ObjectCursorAdapter(this, null);
        listView.setAdapter(mCursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the cursor row's id, so this split holds only while user ids stay
                // below START_DATA_ID.
                if (id >= ObjectContract.ObjectEntry.START_DATA_ID) {
                    // A preset object: its description takes the place of its size, and back.
                    View info = view.findViewById(R.id.list_item_info_text);
                    // The info view's visibility is the only state, so each tap flips it and a
                    // second tap restores the row.
                    boolean showInfo = info.getVisibility() != View.VISIBLE;
                    info.setVisibility(showInfo ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.list_item_container).setVisibility(showInfo ? View.GONE : View.VISIBLE);
                } else {
                    Intent intent = new Intent(ObjectsActivity.this, EditorActivity.class);
                    // The user row's id appended to the user objects URI gives EditorActivity the
                    // row to load, update or delete.
                    intent.setData(ContentUris.withAppendedId(ObjectContract.UserObjectEntry.CONTENT_URI, id));
                    startActivity(intent);
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.add_button_objects);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ObjectsActivity.this, EditorActivity.class));
            }
        });

        // After a configuration change initLoader reconnects to the existing loader instead of
        // starting another query.
        LoaderManager.getInstance(this).initLoader(OBJECT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The same order as the selection cards' spinners.
        String sortOrder = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.pref_order_key), getString(R.string.pref_order_default));
        // The preference value is used as the ORDER BY column, always ascending.
        return new CursorLoader(this, ObjectContract.CONTENT_URI, null, null, null, sortOrder + " asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor and closes the old one itself, so it is swapped rather than
        // closed here.
        mCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mCursorAdapter.swapCursor(null);
    }
}
