/*
 * Keeps a static reference to the Application, set in onCreate and null before it runs, and
 * supplies the analytics Tracker used by the screens. The first synchronized getTracker call builds
 * the Tracker from the global_tracker XML, turning on verbose logging, advertising-id collection
 * and automatic activity tracking, and keeps it in the tracker field for every later call.
 */
package com.galvevik.plugin;

import android.app.Application;

import com.drawchat.plugin.main.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class GalveVikApplication extends Application {

	public static int GENERAL_TRACKER = 0;
	private Tracker tracker;
	private static GalveVikApplication mApplication;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}
	
	public static GalveVikApplication getInstance() {
		return mApplication;
	}
	
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			tracker = ga.newTracker(R.xml.global_tracker);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);
		}
		return tracker;
	}

}
