/*
 * Stand-in for the native process watchdog that keeps the push service alive; it cannot be had
 * here and does nothing.
 */
package com.vsgm.push;

public class ProcessDefend {

	public static void defendService(int pid, Object reference, int sdkInt, String service) {
	}
}
