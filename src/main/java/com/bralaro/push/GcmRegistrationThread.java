package com.bralaro.push;

class GcmRegistrationThread extends Thread
{
	final PushService service;

	GcmRegistrationThread(PushService pushService)
	{
		service = pushService;
	}

	@Override
	public void run()
	{
		// The token request blocks, so it runs here; the heartbeats then go to the service's
		// handler.
		PushManager.getInstance().requestRegistrationToken(service);
		// Heartbeats start only after the token request has returned.
		service.startHeartbeat();
	}
}
