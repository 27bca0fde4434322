package com.bralaro.sdks.game;

import android.app.Activity;
import android.os.Handler;

/**
 * The UI-thread part of the SDK start: initSDK may run on another thread, so the SDK's handler is
 * created here, on the activity's UI thread.
 */
class UiInitTask implements Runnable {
	final BralaRoSDK sdk;
	private final Activity activity;

	UiInitTask(BralaRoSDK sdk, Activity activity) {
		this.sdk = sdk;
		this.activity = activity;
	}

	@Override
	public void run() {
		// A Handler on the main looper delivers its posts on the UI thread, whichever thread posts
		// them.
		sdk.handler = new Handler(activity.getMainLooper());
	}
}
