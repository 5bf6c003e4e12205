/*
 * Shows the preference screen from R.xml.preferences, with its values kept in OverviewActivity's
 * preferences file.
 */
package com.talvitor.TalviTor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the device name and the password that OverviewActivity keeps in its preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so the preferences bind to that file
        // rather than to the default one.
        getPreferenceManager().setSharedPreferencesName(OverviewActivity.PREFS_NAME);
        addPreferencesFromResource(R.xml.preferences);
    }
}
