/*
 * Holds one Google Analytics tracker per application object, built lazily on first request from
 * the app_tracker XML configuration.
 */
package com.pelberix.controlloinfotarga;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application
{

	private Tracker tracker;

	/**
	 * Synchronized so that two concurrent first calls cannot each build a tracker.
	 */
	synchronized public Tracker getDefaultTracker()
	{
		if(tracker == null)
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		return tracker;
	}

}
