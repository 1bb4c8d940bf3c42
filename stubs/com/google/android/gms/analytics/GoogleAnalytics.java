/*
 * Stand-in for the analytics library, which no registry here serves: written from this app's
 * calls. Nothing is sent anywhere; each hit is only logged.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	/** A tracker configured by the given XML resource; the stand-in only logs its hits. */
	public Tracker newTracker(int configResId) {
		return new Tracker(mLogger);
	}
}
