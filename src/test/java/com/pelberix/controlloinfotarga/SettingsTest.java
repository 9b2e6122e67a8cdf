/*
 * Covers the settings screen, the region code the app derives from a location fix, drawer
 * navigation and the screen-orientation setting. The region lives in the biscotto preference as
 * region;latitude,longitude;accuracy. The tests read it after a simulated GPS fix, after settings
 * close, and at the end of the plate-service request. ItalianGeocoder replaces the device geocoder
 * for the whole class, so the test chooses the address behind each fix, and with it the postal
 * code and country. latitude is shared state that every fixAt call moves north.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.pelberix.controlloinfotarga.activity.FilterActivity;
import com.pelberix.controlloinfotarga.activity.SettingsActivity;
import com.pelberix.controlloinfotarga.search.HistoryFragment;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Settings, the region from the location, navigation and orientation. */
@Config(shadows = SettingsTest.ItalianGeocoder.class)
public class SettingsTest extends AppTest {

    /** The device's geocoder: the address of every fix is the one a test sets. */
    @Implements(Geocoder.class)
    public static class ItalianGeocoder {
        /**
         * Static, so fixAt can set it and the shadow Robolectric creates can read it. It persists
         * across tests of the class, and only postalCodesMapToRegions puts it back to null.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list, not null, models a fix with no known address; the coordinates and
            // maxResults are ignored.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    /**
     * Calls the activity's navigation handler directly, as a tap in the drawer would, then idles
     * the main looper so the fragment change and the drawer closing run.
     */
    private void select(int item) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's open state once its slide has settled. */
    private boolean drawerOpen() {
        // 100 frames of 16 ms, about 1.6 s, give the slide time to finish; computeScroll advances
        // the drawer's settling each frame.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 100; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The "biscotto" that a location fix at this postal code gives. Each fix comes a minute after
     * the last one and a kilometre further north, past the listener's minimum time and distance.
     */
    private String fixAt(String country, String postalCode) {
        Address address = new Address(Locale.ITALY);
        address.setCountryName(country);
        address.setPostalCode(postalCode);
        ItalianGeocoder.address = address;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 0.01 degrees of latitude is about 1.1 km, so the starting 40.84 becomes 40.85 on the
        // first fix, the value that then appears in biscotto.
        fix.setLatitude(latitude += 0.01);
        fix.setLongitude(14.27);
        fix.setAccuracy(25f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling lets the app handle the fix and write biscotto before it is read back; null means
        // it was never written.
        shadowOf(Looper.getMainLooper()).idle();
        return preferences.getString("biscotto", null);
    }

    /**
     * 40.84 + 0.01 gives 40.85 for a test's first fix, then 40.86 and 40.87, as
     * locationFixBecomesRegionSentWithSearch asserts.
     */
    private double latitude = 40.84;

    @Test
    public void settingsOpenFromDrawerAndMenuAndWriteRegionOnClose() throws Exception {
        start();
        select(R.id.nav_setting);
        // The drawer entry must start SettingsActivity, and so must the action-bar item; each is
        // taken off the queue of started activities in turn.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Region 3 with a stored position; closing settings below must replace only the region and
        // keep 40.8,14.2;25.0.
        preferences.edit().putString("biscotto", "3;40.8,14.2;25.0").commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        PreferenceFragment shown = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) shown.findPreference("listPrefDefButt")).setValue("1");
        ((ListPreference) shown.findPreference("listPrefRegione")).setValue("5");
        // The new region reaches biscotto only when settings close, so the screen is taken through
        // pause, stop and destroy before the read.
        controller.pause().stop().destroy();
        assertEquals("5;40.8,14.2;25.0", preferences.getString("biscotto", null));

        // With listPrefDefButt left at 1 from settings, a new search asks infotarga once and never
        // bollo, so the choice outlives the settings screen.
        start();
        ((EditText) activity.findViewById(R.id.targa)).setText("CD789");
        activity.findViewById(R.id.cerca).performClick();
        AppStart.waitForCard(activity);
        assertEquals(1, services.requests.get("infotarga").intValue());
        assertNull(services.requests.get("bollo"));
    }

    @Test
    public void closingSettingsWithoutFixKeepsDefaultPosition() {
        // With no fix made, closing settings leaves biscotto at A;0,0;0, a zero position and
        // accuracy.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        assertEquals("A;0,0;0", preferences.getString("biscotto", null));
    }

    @Test
    public void locationFixBecomesRegionSentWithSearch() throws Exception {
        // Location permission is granted before start, so fixes can reach the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // Postal code 20121 gives region 8, followed by the fix's latitude 40.85, longitude 14.27
        // and accuracy 25.0.
        assertEquals("8;40.85,14.27;25.0", fixAt("Italia", "20121"));
        ((EditText) activity.findViewById(R.id.targa)).setText("AB123CD");
        // No button is pressed: setting the text alone starts the search here, unlike in
        // SearchTest, which turns ric_auto_imm off.
        AppStart.waitForCard(activity);
        // The plate service's form body ends with the whole biscotto as bisc, so the region
        // travels with every search.
        assertTrue(services.lastRequest.get("infotarga").endsWith("&bisc=8;40.85,14.27;25.0"));

        // A region chosen in preferences overrides the one from the postal code, so the next fix
        // at 20121 yields 7 at latitude 40.86.
        preferences.edit().putString("listPrefRegione", "7").commit();
        assertTrue(fixAt("Italia", "20121").startsWith("7;40.86,"));
        // a dialog over the screen pauses it without stopping it
        controller.pause().resume();
        // After the pause and resume, the fix listener still works, and the next fix at 40.87 is
        // handled with region 7 kept.
        assertTrue(fixAt("Italia", "20121").startsWith("7;40.87,"));
    }

    @Test
    public void postalCodesMapToRegions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // Each row pairs a postal code with the region the app must give, X meaning none. ITALIA
        // here and Italia elsewhere both count as Italy, so the country match ignores case.
        String[][] table = {
                {"65100", "0"}, {"85100", "1"}, {"88100", "2"}, {"40121", "4"}, {"00184", "6"}, {"16121", "7"},
                {"20121", "8"}, {"60121", "9"}, {"86100", "10"}, {"10121", "11"}, {"70121", "14"}, {"09100", "15"},
                {"90121", "16"}, {"06121", "19"}, {"99000", "X"}, {"00000", "X"},
                // regions whose codes lie inside or between another region's
                {"80121", "3"}, {"34100", "5"}, {"39100", "12"}, {"38122", "13"}, {"50122", "17"}, {"38068", "X"},
                {"11100", "X"}, {"30121", "20"}, {"45100", "20"}, {"46100", "8"}, {"12100", "11"}, {"75100", "1"}};
        for (String[] row : table)
            assertEquals(row[0], row[1], fixAt("ITALIA", row[0]).split(";")[0]);
        // A valid Italian code under another country gives X, and so do a non-numeric code and a
        // fix with no address at all.
        assertEquals("X", fixAt("France", "80121").split(";")[0]);
        assertEquals("X", fixAt("Italia", "CAP").split(";")[0]);
        // Null makes the geocoder find no address, and it also leaves the static field cleared for
        // later tests.
        ItalianGeocoder.address = null;
        assertEquals("X", fixAt(null, null).split(";")[0]);
    }

    @Test
    public void drawerSwitchesScreensAndBackClosesItFirst() {
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        select(R.id.nav_history);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof HistoryFragment);
        // Choosing an item both swaps the fragment in R.id.frame and closes the drawer.
        assertFalse(drawerOpen());
        select(R.id.nav_ricerca);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);

        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer and leaves the activity running; the second
        // finishes it.
        activity.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenRotationLocksPortraitUnlessTurnedOff() {
        start();
        // Portrait is locked by default, on the main screen and in FilterActivity alike.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(FilterActivity.class).setup().get().getRequestedOrientation());
        // Turning rotazione_schermo off and starting again leaves orientation unspecified, here
        // and in SettingsActivity too.
        preferences.edit().putBoolean("rotazione_schermo", false).commit();
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.buildActivity(SettingsActivity.class).setup().get().getRequestedOrientation());
    }
}
