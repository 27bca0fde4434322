/*
 * PlatformInterface forwards each call only while a platform is stored. init comes first with the
 * activity, and onDestroy is the last call before the platform is dropped.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

//渠道平台接口，PlatformInterface把activity的生命周期转给它
public interface IThirdPlatform {
	void init(Activity activity);
	void onDestroy();
	void onPause();
	void onResume();
	void onConfigurationChanged(Configuration newConfig);
	void onSaveInstanceState(Bundle outState);
	void onStart();
	void onStop();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onBackPressed();
	void onNewIntent(Intent intent);
	void onRestart();
}
