/*
 * Passes an auth code to InstagramLogin for token exchange; failures send a fixed message to its
 * listener, dropping the error text.
 */
package com.bralaro.sdks.instagram;

class LoginCallback implements InstagramCallback {
	final InstagramLogin owner;

	LoginCallback(InstagramLogin owner){
		this.owner = owner;
	}

	@Override
	public void onCodeReceived(String authCode) {
		owner.exchangeCodeForToken(authCode);
	}

	@Override
	public void onAuthFailed(String error) {
		owner.listener.onFail("Authorization failed");
	}
}
