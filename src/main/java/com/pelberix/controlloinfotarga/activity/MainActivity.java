/*
 * Hosts the navigation drawer, which swaps a search or history fragment into the frame container
 * or opens settings as a separate activity. On creation it also takes a plate from a voice-search
 * intent, normalises it and stores it as "sharedPlate" before showing the search fragment. While
 * the activity is started and location permission is granted, it receives low-power location
 * fixes. Each fix gets a region code, either taken from the stored "listPrefRegione" or derived
 * from the postal code via the geocoder, and is saved with its coordinates and accuracy as
 * "biscotto". onStart registers the listener that onCreate builds and onStop removes it, so
 * onCreate must run first.
 */
package com.pelberix.controlloinfotarga.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.search.HistoryFragment;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Asks for an enabled provider with low power, low accuracy and no altitude, bearing or cost.
     * Because only enabled providers are considered it can return null, which onStart checks.
     */
    private String getBestProvider() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        return lm.getBestProvider(criteria, true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks
        switch (item.getItemId()) {
            case R.id.nav_ricerca:
                // Each choice replaces whatever fragment is in R.id.frame, so only one of search
                // or history is shown at a time.
                getFragmentManager().beginTransaction().replace(R.id.frame, new SearchFragment()).commit();
                break;
            case R.id.nav_history:
                getFragmentManager().beginTransaction().replace(R.id.frame, new HistoryFragment()).commit();
                break;
            case R.id.nav_setting:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;
        }

        // The drawer is closed for every item, unknown ones included, and the method always
        // reports the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // Back first closes an open drawer; only when the drawer is shut does it leave the
            // activity.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
        }
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        final Intent intent = getIntent();
        // Only an intent with this voice-search action is processed; its "query" extra is taken as
        // the spoken plate.
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            // Queries longer than 14 characters get hyphens turned into spaces and go through
            // PlateFormatter. Shorter ones only lose spaces and are upper-cased, so "ab 123 cd"
            // becomes "AB123CD".
            if (query.length() > 14) {
                query = query.replace("-", " ");
                PlateFormatter plateFormatter = new PlateFormatter();
                String formattedQuery = plateFormatter.format(query);

                // The plate is stored with a ";A" suffix and committed synchronously, so it is in
                // preferences before the search fragment below is created.
                String shared = formattedQuery + ";A";
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("sharedPlate", shared);
                editor.commit();
            } else {
                String formattedQuery = query.replace(" ", "").toUpperCase();

                String shared = formattedQuery + ";A";
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("sharedPlate", shared);
                editor.commit();
            }
        }

        // Runs on every creation, with or without voice search, so the search screen is the
        // starting content.
        SearchFragment searchFragment = new SearchFragment();
        getFragmentManager().beginTransaction().replace(R.id.frame, searchFragment).commit();

        // Requests permission without waiting for the answer; onStart registers for updates only
        // if permission is already granted at that moment.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The default "A" means automatic detection, and only then is the fix geocoded;
                // any other stored value is used unchanged as the region code.
                String mCodiceRegione = preferences.getString("listPrefRegione", "A");

                try {
                    if (mCodiceRegione.equalsIgnoreCase("A")) {
                        Geocoder gcd = new Geocoder(MainActivity.this);
                        // Asks for at most one address at the fix's coordinates; an empty list or
                        // a country name other than "italia" (any case) gives "X".
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (addresses.size() > 0 && addresses.get(0).getCountryName().equalsIgnoreCase("italia")) {
                            // A non-numeric postal code throws NumberFormatException and ends as
                            // "X". The ranges below are tested in order and the first match wins.
                            // Where ranges overlap (39100 and 38121–38123 inside 38010–39100;
                            // 33010–34170, 38010–39100 and 40010–44124 inside 30010–45100), the
                            // narrower one comes first, so reordering them changes the result.
                            int cap = Integer.parseInt(addresses.get(0).getPostalCode());

                            // Map the postal code to a region code
                            if (64010 <= cap && cap <= 67100) {
                                mCodiceRegione = "0";
                            } else if ((75010 <= cap && cap <= 75100) || (85010 <= cap && cap <= 85100)) {
                                mCodiceRegione = "1";
                            } else if (87010 <= cap && cap <= 89900) {
                                mCodiceRegione = "2";
                            } else if (80010 <= cap && cap <= 84135) {
                                mCodiceRegione = "3";
                            } else if ((29010 <= cap && cap <= 29122) || (40010 <= cap && cap <= 44124) || (47010 <= cap && cap <= 48125)) {
                                // Example: 44100 matches 40010–44124 here and gives "4" before the
                                // wider 30010–45100 range is reached; 45000 misses every earlier
                                // range and ends as "20".
                                mCodiceRegione = "4";
                            } else if (33010 <= cap && cap <= 34170) {
                                mCodiceRegione = "5";
                            } else if (10 <= cap && cap <= 4100) {
                                mCodiceRegione = "6";
                            } else if (16010 <= cap && cap <= 19137) {
                                mCodiceRegione = "7";
                            } else if ((20010 <= cap && cap <= 27100) || (46010 <= cap && cap <= 46100)) {
                                mCodiceRegione = "8";
                            } else if (60010 <= cap && cap <= 63900) {
                                mCodiceRegione = "9";
                            } else if (86010 <= cap && cap <= 86170) {
                                mCodiceRegione = "10";
                            } else if ((10010 <= cap && cap <= 10156) || (12010 <= cap && cap <= 28925)) {
                                // Example: 39100 gives "12" here and 38122 gives "13" on the next
                                // test, while 38100 falls through to the 38010–39100 range and
                                // gives "X".
                                mCodiceRegione = "11";
                            } else if (cap == 39100) {
                                mCodiceRegione = "12";
                            } else if (38121 <= cap && cap <= 38123) {
                                mCodiceRegione = "13";
                            } else if (70010 <= cap && cap <= 76125) {
                                mCodiceRegione = "14";
                            } else if (7010 <= cap && cap <= 9170) {
                                mCodiceRegione = "15";
                            } else if (90010 <= cap && cap <= 98168) {
                                mCodiceRegione = "16";
                            } else if (50012 <= cap && cap <= 59100) {
                                mCodiceRegione = "17";
                            } else if (38010 <= cap && cap <= 39100) {
                                mCodiceRegione = "X";
                            } else if (5010 <= cap && cap <= 6135) {
                                mCodiceRegione = "19";
                            } else if (11010 <= cap && cap <= 11100) {
                                mCodiceRegione = "X";
                            } else if (30010 <= cap && cap <= 45100) {
                                mCodiceRegione = "20";
                            } else {
                                mCodiceRegione = "X";
                            }
                        } else {
                            mCodiceRegione = "X";
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the block, such as an IOException from the geocoder or a
                    // null country name, also yields "X".
                    mCodiceRegione = "X";
                }

                // The format is region;latitude,longitude;accuracy, for example
                // "8;45.46,9.19;20.0". SettingsActivity splits it on ";" and reads parts 1 and 2,
                // so the three-part order must be kept.
                String biscotto = mCodiceRegione + ";" + location.getLatitude() + "," + location.getLongitude() + ";" + location.getAccuracy();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("biscotto", biscotto);
                // apply updates the in-memory values at once and writes to disk asynchronously.
                editor.apply();

            }

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The overflow settings item opens the same SettingsActivity as the drawer entry.
        if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Uses the same permission check as onStart, so updates are removed only when they could
        // have been requested.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String provider = getBestProvider();

            if (provider != null) {
                // Asks for fixes at most every 60000 ms and only after a move of at least 500 m,
                // delivered to the listener built in onCreate.
                locationManager.requestLocationUpdates(provider, 60000, 500, locationListener);
            }
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The default is true, which locks portrait; this activity reads the setting in onStart,
        // not onResume.
        Boolean orientation = sharedPrefs.getBoolean("rotazione_schermo", true);
        if (orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

}
