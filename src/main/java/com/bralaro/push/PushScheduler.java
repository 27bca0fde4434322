package com.bralaro.push;

/**
 * The argument is in seconds; the negative-value default equals 900.
 */
interface PushScheduler
{
	/**
	 * Schedules the next heartbeat in the given number of seconds; a negative value means the
	 * default of 15 minutes.
	 */
	void scheduleHeartbeat(int seconds);
}
