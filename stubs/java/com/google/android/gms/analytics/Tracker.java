// Stand-in for Google Analytics' tracker (not served by any registry): hits go to the log only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "hit " + hit);
    }

    /**
     * Empty here; the real tracker turns on automatic screen tracking.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }
}
