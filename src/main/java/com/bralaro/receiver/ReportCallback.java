/*
 * Marks the install as reported in AvatarStore only when the tracking request succeeds; start and
 * failure leave the mark unset, so reportInstall will send again later.
 */
package com.bralaro.receiver;

import android.content.Context;

import com.bralaro.define.AvatarStore;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;

class ReportCallback implements RequestCallback {
	private final Context context;
	
	ReportCallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onSuccess(NetworkRequest r, String response) {
		AvatarStore.setInstallReported(context);
	}

	@Override
	public void onStart(NetworkRequest r) {
	}

	@Override
	public void onFailure(NetworkRequest r) {
	}

}
