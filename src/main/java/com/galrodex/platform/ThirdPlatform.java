/*
 * Binds the activity lifecycle to BralaRoSDK, which init creates with the client id from the
 * OKGAME_CLIENT_ID meta-data. Destroy, pause, resume and activity results go to the SDK; the
 * remaining callbacks are empty.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bralaro.define.DeviceInfo;
import com.bralaro.sdks.game.BralaRoSDK;

/**
 * 渠道平台：启动BralaRoSDK(client id来自manifest的meta-data)，转发resume、pause、activity结果和destroy
 */
public class ThirdPlatform implements IThirdPlatform {
	private static final String CLIENT_ID_KEY = "OKGAME_CLIENT_ID";

	private BralaRoSDK mSdk;

	public void init(Activity activity) {
		mSdk = BralaRoSDK.initSDK(activity, DeviceInfo.getMetaData(activity, CLIENT_ID_KEY), false);
	}

	public void onDestroy() {
		// mSdk stays null until init, so each of these calls made earlier does nothing.
		if (mSdk != null)
			mSdk.destroy();
	}

	public void onPause() {
		if (mSdk != null)
			mSdk.onPause();
	}

	public void onResume() {
		if (mSdk != null)
			mSdk.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results reach the SDK through handlerResult, with all three values unchanged.
		if (mSdk != null)
			mSdk.handlerResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onBackPressed() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRestart() {
	}
}
