/*
 * Posted on PushService's handler; each run sends a push status report of type 2, and the reply to
 * that report schedules the next run.
 */
package com.bralaro.push;

import com.bralaro.util.Logger;

class HeartbeatRunnable implements Runnable
{
	final PushService service;

	HeartbeatRunnable(PushService pushService)
	{
		service = pushService;
	}

	@Override
	public void run()
	{
		Logger.log("GcmPushHelper.getInstance().sendPushMessage(2)");
		PushManager.getInstance().reportPushStatus(2);
	}
}
