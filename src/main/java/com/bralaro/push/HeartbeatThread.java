package com.bralaro.push;

class HeartbeatThread extends Thread
{
	final StatusReporter reporter;

	HeartbeatThread(StatusReporter statusReporter)
	{
		reporter = statusReporter;
	}

	@Override
	public void run()
	{
		// Each cycle sends one status report and sleeps the server's interval itself.
		while (reporter.running)
		{
			// running is checked once per cycle, so clearing it stops the loop after the current
			// sleep.
			reporter.pollAndSleep();
		}
	}
}
