package com.bralaro.sdks.instagram;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the token threads' results to the main thread: STATE_TOKEN means a token is ready,
 * anything else a failure whose text is the message's obj.
 */
class LoginHandler extends Handler {
	final InstagramLogin owner;

	LoginHandler(InstagramLogin owner) {
		// Main looper, so the listener runs on the UI thread whichever thread sent.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed on every result, even when no listener is left to hear it.
		owner.progressDialog.dismiss();
		if (owner.listener == null)
			return;
		if (msg.what == InstagramLogin.STATE_TOKEN) {
			owner.listener.onSuccess();
		} else {
			owner.listener.onFail(String.valueOf(msg.obj));
		}
	}
}
