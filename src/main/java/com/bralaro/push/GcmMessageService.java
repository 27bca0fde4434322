/*
 * Turns each incoming GCM message into a local notification through PushManager, using the id,
 * title and message from the bundle's notification fields.
 */
package com.bralaro.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageService extends GcmListenerService
{
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		String message = data.getString("gcm.notification.message");
		String title = data.getString("gcm.notification.title");
		// Integer.valueOf throws NumberFormatException when the id is missing or not numeric, and
		// then nothing is shown.
		int id = Integer.valueOf(data.getString("gcm.notification.id"));
		System.out.println(getPackageName() + " : " + data);
		// The context is set first because showNotification reads prefs and system services
		// through it.
		PushManager.getInstance().setContext(getApplicationContext());
		PushManager.getInstance().showNotification(id, title, message);
	}

}
