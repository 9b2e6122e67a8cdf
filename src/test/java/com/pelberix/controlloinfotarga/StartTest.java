package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import com.pelberix.stubs.OutsideServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher activity under the manifest's application shows the search screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSearchScreenTitledInfotarga() throws Exception {
        OutsideServices services = new OutsideServices("stubs/vehicles.csv").start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        services.stop();

        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);
        assertEquals("Infotarga", activity.getSupportActionBar().getTitle());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
