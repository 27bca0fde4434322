/*
 * Process-wide helper that fetches a GCM registration token, shows notifications while remembering
 * the highest id shown, and reports push status to the server. reportPushStatus posts that highest
 * id with the user and token. Its reply, handled in onSuccess, can carry further notifications to
 * show and an interval that the PushScheduler registered by PushService uses to time the next
 * heartbeat. setContext must be called before showNotification or reportPushStatus, because both
 * use the stored context.
 */
package com.bralaro.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bralaro.account.AccountManager;
import com.bralaro.util.Logger;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class PushManager implements RequestCallback
{

	private Context context;
	private static PushManager instance;
	/**
	 * Starts empty, and reportPushStatus sends its current value as device_id.
	 */
	private String registrationToken = "";
	private PushScheduler scheduler;

	private PushManager()
	{

	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public String getRegistrationToken()
	{
		return registrationToken;
	}

	public static PushManager getInstance()
	{
		if (instance == null)
		{
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Uses the given context rather than the stored one. getToken blocks until a token is fetched.
	 * When Play services are unavailable or getToken throws, this returns null and leaves the
	 * stored token unchanged.
	 */
	public String requestRegistrationToken(Context context)
	{
		try
		{
			if (isGooglePlayAvailable(context))
			{
				Logger.log("GCM Registration Token Begin...");
				InstanceID instanceID = InstanceID.getInstance(context);
				String token = instanceID
						.getToken("YOUR_GCM_SENDER_ID",
								GoogleCloudMessaging.INSTANCE_ID_SCOPE,
								null);
				Logger.log("GCM Registration Token: " + token);
				registrationToken = token;
				return token;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private boolean isGooglePlayAvailable(Context context)
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Stores the id and returns true only when it exceeds the stored maximum, which defaults to 0.
	 * Example: with 5 stored, id 7 returns true and stores 7, and a later id 6 returns false; ids
	 * of 0 or below never pass.
	 */
	private boolean storeMaxPushIdIfNewer(int pushId)
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int maxPushId = prefs.getInt("max_push_id", 0);
		if (maxPushId < pushId)
		{
			prefs.edit().putInt("max_push_id", pushId).commit();
			return true;
		}
		return false;
	}

	private int getMaxPushId()
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("max_push_id", 0);
	}

	public void showNotification(int notificationId, String title, String message)
	{
		Logger.log("ID : " + notificationId + ", title :" + title
				+ ", message : " + message);

		// only ids newer than the last shown one produce a notification
		if (storeMaxPushIdIfNewer(notificationId))
		{
			// The first activity in this package that answers ACTION_MAIN becomes the launch
			// target.
			String activityName = null;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			try
			{
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.setPackage(packageInfo.packageName);
				List<ResolveInfo> list = context.getPackageManager()
						.queryIntentActivities(mainIntent, 0);
				Iterator<ResolveInfo> it = list.iterator();
				ResolveInfo info = it.next();
				if (info != null)
				{
					activityName = info.activityInfo.name;
					startIntent.setComponent(new ComponentName(
							info.activityInfo.packageName, activityName));
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			// CLEAR_TOP clears activities above an existing instance of the target instead of
			// stacking a new one.
			startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ONE_SHOT, with the notification id as request code so each notification keeps
			// its own PendingIntent.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context,
					notificationId,
					startIntent,
					PendingIntent.FLAG_ONE_SHOT);

			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setAutoCancel(true)
					.setSound(alarmSound)
					.setContentIntent(resultPendingIntent);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(notificationId,
					notificationBuilder.build());
		}
	}

	/**
	 * The user id is sent as 0 when no user is logged in; the reply arrives in onSuccess or
	 * onFailure.
	 */
	public void reportPushStatus(int status)
	{
		String latestPushId = ""+getMaxPushId();
		// Milliseconds are cut to whole seconds, for example 12345678 becomes 12345.
		String currentTime = "" + System.currentTimeMillis() / 1000;
		String url = ApiConfig.getPushUrl();
		GamesRequest request = new GamesRequest("post", url,
				"");
		request.setContext(context);
		request.addParam("type", status);
		request.addParam("id", latestPushId);
		request.addParam("time", currentTime);
		AccountManager accountManager = AccountManager
				.getInstance();
		if (accountManager != null && accountManager.getCurrentUser() != null)
		{
			request.addParam("user_id", accountManager.getCurrentUser()
					.getUserid());
		}
		else
		{
			request.addParam("user_id", "0");
		}
		request.addParam("device_id", PushManager.getInstance()
				.getRegistrationToken());
		request.setTag(DeviceInfo.getInstance(context));
		request.setListener(this);
		request.startAsync();
	}

	@Override
	public void onSuccess(NetworkRequest request, String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);
			// Only status 1 is acted on; any other status leaves the heartbeat unscheduled, and
			// unparsable content falls back to the default heartbeat as a failure does.
			int status = obj.optInt("status");
			if (status == 1)
			{
				// Each entry goes through showNotification, so ids at or below the stored maximum
				// are dropped.
				JSONArray notifications = obj.optJSONArray("data");
				if (notifications != null)
				{
					for (int i = 0; i < notifications.length(); i++)
					{
						JSONObject notification = notifications
								.getJSONObject(i);
						String title = notification.optString("title");
						String message = notification.optString("message");
						int notificationId = notification.optInt("id");

						showNotification(notificationId, title, message);
					}
				}

				// The key here is Interval with a capital I; when it is missing, the value -1
				// makes the scheduler use its default.
				int interval = obj.optInt("Interval", -1);
				if (scheduler != null)
				{
					scheduler.scheduleHeartbeat(interval);
				}
			}
		}
		catch (Exception e)
		{
			if (scheduler != null)
			{
				scheduler.scheduleHeartbeat(-1);
			}
		}

	}

	@Override
	public void onStart(NetworkRequest request)
	{

	}

	/**
	 * A failed request still schedules the default heartbeat, so reporting keeps going.
	 */
	@Override
	public void onFailure(NetworkRequest request)
	{
		if (scheduler != null)
		{
			scheduler.scheduleHeartbeat(-1);
		}
	}

	/**
	 * Until a scheduler is set, replies schedule nothing.
	 */
	public void setScheduler(PushScheduler scheduler)
	{
		this.scheduler = scheduler;
	}

}
