/*
 * Stand-in for the analytics library's logger (see GoogleAnalytics): hits are written to the
 * Android log at the level set here.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

	public static class LogLevel {
		public static final int VERBOSE = Log.VERBOSE;
	}

	private int mLogLevel = Log.INFO;

	public void setLogLevel(int level) {
		mLogLevel = level;
	}

	void log(String message) {
		Log.println(mLogLevel, "Analytics", message);
	}
}
