package com.cs.android.scale;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows R.xml.preferences: the sort order of the object lists and the contrast colours option.
 * SelectionFragment reads both through android.preference, so the screen uses that framework.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation; a recreation restores the fragment itself.
        if (savedInstanceState == null) {
            // The platform fragment manager, because PreferenceFragment is a platform fragment and
            // not a support one.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
