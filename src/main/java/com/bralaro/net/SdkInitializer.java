package com.bralaro.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bralaro.receiver.InstallReceiver;

/**
 * Start-up work of the SDK: the install is reported a while after start even when no referrer
 * broadcast came (a report that went out already is not sent again).
 */
public class SdkInitializer {
	/**
	 * In milliseconds: 10000 is 10 seconds.
	 */
	static final int INSTALL_REPORT_DELAY = 10000;

	public static void init(Activity activity) {
		// A main-looper handler runs the report on the main thread whatever thread called init.
		// The application context keeps the activity from being held.
		InstallReceiver.scheduleInstallReport(activity.getApplicationContext(), new Handler(Looper.getMainLooper()), INSTALL_REPORT_DELAY);
	}
}
