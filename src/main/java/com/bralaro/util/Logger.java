package com.bralaro.util;

import android.util.Log;

import com.bralaro.net.ApiConfig;

/** The SDK's log: writes only while ApiConfig.showLog is on. */
public class Logger {
	private static final String TAG = "BralaRo";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// Concatenating with "" logs a null message as the text null.
		if (ApiConfig.showLog)
			Log.d(tag, "" + msg);
	}
}
