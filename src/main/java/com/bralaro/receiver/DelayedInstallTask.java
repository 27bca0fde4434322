package com.bralaro.receiver;

import android.content.Context;

/** Reports the install when its delay is over. */
class DelayedInstallTask implements Runnable {
	private final Context context;

	DelayedInstallTask(Context context) {
		// The context is kept until the delay ends and reportInstall runs.
		this.context = context;
	}

	@Override
	public void run() {
		InstallReceiver.reportInstall(context);
	}
}
