package com.bralaro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralaro.net.ApiConfig;

class HeartBeatReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// com.vsgm.config.CHANGE: the game side saved new config flags, so the service takes them
		// up again as it does in onCreate.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key resets its flag to false and the client id to empty, not to the previous
		// value.
		ApiConfig.isTestMode = prefs.getBoolean("is_test_mode", false);
		ApiConfig.showLog = prefs.getBoolean("is_show_log", false);
		ApiConfig.thServer = prefs.getBoolean("is_th_server", false);
		ApiConfig.clientId = prefs.getString("client_id", "");
	}
}
