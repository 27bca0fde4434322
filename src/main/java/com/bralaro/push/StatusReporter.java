/*
 * Process-wide reporter that, once startWorker runs, repeatedly posts a status request of type 6
 * carrying the client id, customer id and current user's game fields, then sleeps. The wait comes
 * from the reply's interval field or falls back to 30 seconds. request() returns the reply text,
 * so pollAndSleep blocks its thread through both the call and the sleep. HeartbeatThread is built
 * with this reporter, and the running flag is set just before that thread starts.
 */
package com.bralaro.push;

import android.content.Context;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.util.Logger;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;

import org.json.JSONObject;

public class StatusReporter
{

	private static StatusReporter instance;
	/**
	 * Set to true in startWorker; nothing shown here clears it.
	 */
	boolean running;
	/**
	 * Only the application context is kept, so the singleton does not hold on to an Activity.
	 */
	private Context appContext;
	private Thread worker;

	private StatusReporter(Context context)
	{
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static StatusReporter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new StatusReporter(context);
		}
		return instance;
	}

	/**
	 * Only the first call starts a thread; later calls do nothing, even after that thread has
	 * ended.
	 */
	public void startWorker()
	{
		if (worker == null)
		{
			worker = new HeartbeatThread(this);
			running = true;
			worker.start();
		}
	}

	/**
	 * Sleeps for interval seconds when the status is 1, and for 30 seconds on any other status, a
	 * null reply or an unparsable reply. Example: interval 45 gives a 45000 ms sleep.
	 */
	final void pollAndSleep()
	{
		String content = buildStatusRequest().request();
		if (content != null)
		{
			JSONObject json;
			try
			{
				Logger.log(content);
				json = new JSONObject(content);
				int status = json.optInt("status");
				if (status == 1)
				{
					// An interval of 0 makes the next poll start at once; a negative one makes
					// sleep throw and falls into the 30-second wait below.
					int seconds = json.optInt("interval", 30);
					Thread.sleep(seconds * 1000);
				}
				else
				{
					Thread.sleep(30 * 1000);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					Thread.sleep(30 * 1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		else
		{
			try
			{
				Thread.sleep(30 * 1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private NetworkRequest buildStatusRequest()
	{
		DeviceInfo deviceInfo = DeviceInfo.getInstance(appContext);
		String currentTime = "" + System.currentTimeMillis() / 1000;
		GamesRequest request = new GamesRequest("post", ApiConfig.getStatusUrl(),
				"");
		request.setContext(appContext);
		request.addParam("type", 6);
		request.addParam("client_id", ApiConfig.clientId);
		request.addParam("time", currentTime);
		request.addParam("customer_id", deviceInfo.getCustomerId());

		AccountManager accountManager = AccountManager.getInstance();
		if (accountManager != null && accountManager.getCurrentUser() != null)
		{
			MobUser user = accountManager.getCurrentUser();
			request.addParam("user_id", accountManager.getCurrentUser().getUserid());
			request.addParam("server_id", user.getServerId());
			request.addParam("server_name", user.getServerName());
			request.addParam("role_id", user.getRoleId());
			request.addParam("role_name", user.getRoleName());
			request.addParam("career", user.getProfession());
			request.addParam("level", user.getLevel());
			request.addParam("power", user.getPower());
			request.addParam("gold", user.getGold());
		}
		else
		{
			request.addParam("user_id", "0");
			request.addParam("server_id", "0");
			request.addParam("server_name", "");
			request.addParam("role_id", "0");
			request.addParam("role_name", "");
			request.addParam("career", "");
			request.addParam("level", "0");
			request.addParam("power", "0");
			request.addParam("gold", "0");
		}
		request.setTag(deviceInfo);
		return request;
	}

}
