/*
 * A Runnable that starts the service's heartbeat each time it runs.
 */
package com.bralaro.push;

class ServiceCallbackRunnable implements Runnable
{
	final PushService service;

	ServiceCallbackRunnable(PushService pushService)
	{
		service = pushService;
	}

	@Override
	public void run()
	{
		service.startHeartbeat();
	}
}
