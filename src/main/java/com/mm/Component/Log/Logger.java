package com.mm.Component.Log;

import android.util.Log;

/**
 * Log switch of the native components: level 0 = no log, 5 = everything; path = log file
 * (empty = none).
 */
public class Logger {
	private static int mLevel = 0;
	private static String mPath = "";

	public static synchronized void setLogLevel(int level, String path) {
		mLevel = level;
		mPath = path == null ? "" : path;
		Log.i("Logger", "log level " + mLevel + (mPath.length() > 0 ? ", file " + mPath : ""));
	}
}
