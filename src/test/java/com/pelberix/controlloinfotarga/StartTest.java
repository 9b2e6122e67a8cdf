/*
 * Starts the launcher activity once and checks four things: the app runs under
 * AnalyticsApplication, R.id.frame holds the search fragment, the action bar reads Infotarga, and
 * fine location is the last permission requested.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pelberix.controlloinfotarga.search.SearchFragment;

import org.junit.Test;

/** The launcher activity under the manifest's application shows the search screen. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsSearchScreenTitledInfotarga() {
        start();
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);
        assertEquals("Infotarga", activity.getSupportActionBar().getTitle());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
