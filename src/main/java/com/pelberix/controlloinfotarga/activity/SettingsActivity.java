/*
 * Shows the preference screen from R.xml.setting. When destroyed it copies the chosen region into
 * the "biscotto" preference written by MainActivity's location listener, keeping the stored
 * coordinates and accuracy and replacing only the region part.
 */
package com.pelberix.controlloinfotarga.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pelberix.controlloinfotarga.AnalyticsApplication;
import com.pelberix.controlloinfotarga.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getDefaultTracker().enableAutoActivityTracking(true);

        // Each action bar call sits behind the null check, since getSupportActionBar returns null
        // when the theme has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The preference fragment fills the whole content view; no layout of its own is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String regione = preferences.getString("listPrefRegione", "X");
        // The default "X;0,0;0" splits into three parts, so biscotto[1] and biscotto[2] exist even
        // before any fix has been stored.
        String bis = preferences.getString("biscotto", "X;0,0;0");

        String[] biscotto = bis.split(";");

        // Example: region "A" and stored "8;45.4,9.1;20.0" give "A;45.4,9.1;20.0". The next fix in
        // MainActivity geocodes again, because it reads "listPrefRegione", which is now "A".
        String newBiscotto = regione + ";" + biscotto[1] + ";" + biscotto[2];

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("biscotto", newBiscotto);
        editor.apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish leads to onDestroy and so to the biscotto update; the item still falls
                // through to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean orientation = sharedPrefs.getBoolean("rotazione_schermo", true);
        if (orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Static nested class, so the framework can recreate the fragment without an outer activity
     * instance.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setting);
        }

    }

}
