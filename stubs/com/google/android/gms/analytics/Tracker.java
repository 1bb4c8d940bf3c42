/*
 * Stand-in for the analytics library's tracker (see GoogleAnalytics): a hit is logged with the
 * current screen name and its fields, and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private final Logger mLogger;
	private String mScreenName;

	Tracker(Logger logger) {
		mLogger = logger;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		mLogger.log("hit on " + mScreenName + ": " + hit);
	}
}
