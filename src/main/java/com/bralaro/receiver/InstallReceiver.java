/*
 * Receives an install broadcast, saves its "referrer" extra through AvatarStore, then reports the
 * install to the tracking endpoint. reportInstall returns early once AvatarStore marks the install
 * reported, and ReportCallback sets that mark only on a successful response, so a failed report is
 * sent again on a later call.
 */
package com.bralaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.bralaro.define.AvatarStore;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.SignUtil;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String referrer = extras.getString("referrer");
		AvatarStore.saveReferrer(context, referrer);
		scheduleInstallReport(context, null, 0);
	}
	
	public static void scheduleInstallReport(Context context, Handler handler, int delay) {
		// A delay of zero reports at once on the calling thread and never touches the handler; any
		// other delay posts a DelayedInstallTask, so the handler must then be non-null.
		if (delay == 0) {
			reportInstall(context);
		} else {
			DelayedInstallTask task = new DelayedInstallTask(context);
			handler.postDelayed(task, delay);
		}
	}
	
	static void reportInstall(Context context) {
		if (AvatarStore.isInstallReported(context)) return;
		String host = ApiConfig.getHost();
		GamesRequest request;
		DeviceInfo info = DeviceInfo.getInstance(context);
		request = new GamesRequest("post", host, "/tracking/install");
		request.setDeviceInfo(info);
		request.setContext(context);
		// Seconds since the epoch; the same value is sent as "time" and appended last to the
		// string hashed into "flag".
		long time = System.currentTimeMillis()/1000;
		request.addParam("time", new StringBuilder(String.valueOf(time)).toString());
		// Signature over the device fields, a salt and the request time
		StringBuilder builder = new StringBuilder();
		builder.append(info.getGameId());
		builder.append(Build.MODEL);
		builder.append(info.getDeviceId());
		builder.append(info.getAppVersionName());
		builder.append(info.getChannel());
		builder.append("INSTALL_SIGN_SALT");
		builder.append(time);
		request.addParam("flag", SignUtil.hash(builder.toString()));
		request.setListener(new ReportCallback(context));
		request.startAsync();
	}
}
