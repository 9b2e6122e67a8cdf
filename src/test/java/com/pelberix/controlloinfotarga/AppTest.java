/*
 * Base for the screen tests. Before each test it starts fresh stub services from
 * stubs/vehicles.csv and takes the application's default shared preferences; after each test it
 * stops the services. start is separate so that a test can write preferences first, because the
 * activity reads them when it is built.
 */
package com.pelberix.controlloinfotarga;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.stubs.OutsideServices;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test runs with the replacement outside services on 127.0.0.1 and starts the app as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected OutsideServices services;
    protected SharedPreferences preferences;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServices() throws Exception {
        services = new OutsideServices("stubs/vehicles.csv").start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServices() throws Exception {
        services.stop();
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling runs what the lifecycle steps posted to the main looper, so the views and the
        // first fragment are in place when start returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the found view, so the id must name a TextView inside the given view.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
