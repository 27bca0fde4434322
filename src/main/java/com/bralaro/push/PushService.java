/*
 * Long-running service that restores ApiConfig settings from default prefs, registers itself with
 * PushManager as the PushScheduler, registers a receiver and starts GCM registration on a separate
 * thread. Heartbeat reports run on its one Handler, and the reply to each report calls
 * scheduleHeartbeat to time the next one.
 */
package com.bralaro.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.vsgm.push.ProcessDefend;
import com.bralaro.net.ApiConfig;

public class PushService extends Service implements PushScheduler
{
	HeartBeatReceiver heartBeatReceiver;
	private Runnable heartbeatRunnable = new HeartbeatRunnable(this);
	private static PushService instance;
	private Handler handler = new Handler();

	public PushService()
	{
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the incoming intent
	 * is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate()
	{
		super.onCreate();
		// Settings that were never stored fall back to false or an empty client id.
		ApiConfig.isTestMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_test_mode", false);
		ApiConfig.showLog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_show_log", false);
		ApiConfig.thServer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_th_server", false);
		ApiConfig.clientId = PreferenceManager.getDefaultSharedPreferences(this).getString("client_id", "");
		PushManager.getInstance().setContext(getApplicationContext());
		PushManager.getInstance().setScheduler(this);
		heartBeatReceiver = new HeartBeatReceiver();
		registerReceiver(heartBeatReceiver, new IntentFilter("com.vsgm.config.CHANGE"));
		new GcmRegistrationThread(this).start();
		// A failure here is printed and does not stop creation.
		try
		{
			ProcessDefend.defendService(android.os.Process.myPid(), null,
					Build.VERSION.SDK_INT, getPackageName() + "/" + getClass().getName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void postCallback(String reason)
	{
		handler.post(new ServiceCallbackRunnable(this));
	}

	/**
	 * A negative interval means 900 seconds. Example: 60 removes any pending heartbeat and posts
	 * the next one 60000 ms later.
	 */
	public void scheduleHeartbeat(int interval)
	{
		if (interval < 0)
		{
			interval = 15 * 60;
		}
		handler.removeCallbacks(heartbeatRunnable);
		handler.postDelayed(heartbeatRunnable, interval * 1000);
	}

	/**
	 * Posts one run now and another 900000 ms later; a reply that calls scheduleHeartbeat first
	 * removes that delayed run as well.
	 */
	final void startHeartbeat()
	{
		handler.post(heartbeatRunnable);
		handler.postDelayed(heartbeatRunnable, 900000L);
	}

	@Override
	public void onDestroy()
	{
		if (heartBeatReceiver != null)
		{
			unregisterReceiver(heartBeatReceiver);
		}
		super.onDestroy();

	}

}
