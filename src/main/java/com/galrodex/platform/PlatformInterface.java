/*
 * Holds one static platform and forwards each lifecycle call to it. Each call does nothing while
 * no platform is stored; init stores one, and onDestroy forwards the call and then clears it.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * NDK平台接口：保存渠道平台，转发生命周期。
 * init只在DodLib初始化成功后调用，之前的调用什么也不做。
 */
public class PlatformInterface {
	static IThirdPlatform sPlatform;

	public static void init(Activity activity, IThirdPlatform platform) {
		// The platform is stored before platform.init runs, so lifecycle calls made during that
		// init already reach it. A second init replaces the first platform without calling its
		// onDestroy.
		sPlatform = platform;
		platform.init(activity);
	}

	public static void onDestroy() {
		if (sPlatform != null)
			sPlatform.onDestroy();
		// Cleared after forwarding, so every later lifecycle call is a no-op until init runs
		// again.
		sPlatform = null;
	}

	public static void onPause() {
		if (sPlatform != null)
			sPlatform.onPause();
	}

	public static void onResume() {
		if (sPlatform != null)
			sPlatform.onResume();
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (sPlatform != null)
			sPlatform.onConfigurationChanged(newConfig);
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (sPlatform != null)
			sPlatform.onSaveInstanceState(outState);
	}

	public static void onStart() {
		if (sPlatform != null)
			sPlatform.onStart();
	}

	public static void onStop() {
		if (sPlatform != null)
			sPlatform.onStop();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPlatform != null)
			sPlatform.onActivityResult(requestCode, resultCode, data);
	}

	public static void onBackPressed() {
		if (sPlatform != null)
			sPlatform.onBackPressed();
	}

	public static void onNewIntent(Intent intent) {
		if (sPlatform != null)
			sPlatform.onNewIntent(intent);
	}

	public static void onRestart() {
		if (sPlatform != null)
			sPlatform.onRestart();
	}
}
