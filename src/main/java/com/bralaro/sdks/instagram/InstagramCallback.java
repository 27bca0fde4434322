package com.bralaro.sdks.instagram;

/**
 * Result of the authorization dialog: the code from the redirect, or the failure.
 */
public interface InstagramCallback {
	/**
	 * authCode still has to be exchanged for an access token.
	 */
	void onCodeReceived(String authCode);

	void onAuthFailed(String error);
}
