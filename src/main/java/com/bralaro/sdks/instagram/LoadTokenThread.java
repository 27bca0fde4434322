package com.bralaro.sdks.instagram;

/**
 * Reads the stored access token off the main thread and tells the owner's handler.
 */
class LoadTokenThread extends Thread {
	final InstagramLogin owner;

	LoadTokenThread(InstagramLogin owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.accessToken = owner.tokenStore.getAccessToken();
		// A stored token counts as signed in. Otherwise STATE_INIT carries this text to the
		// listener's onFail.
		if (owner.accessToken != null) {
			owner.handler.sendEmptyMessage(InstagramLogin.STATE_TOKEN);
		} else {
			owner.handler.sendMessage(owner.handler.obtainMessage(InstagramLogin.STATE_INIT, "No stored access token"));
		}
	}
}
