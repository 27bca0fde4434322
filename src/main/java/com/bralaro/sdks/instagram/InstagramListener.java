package com.bralaro.sdks.instagram;

/**
 * Result of an Instagram login: the access token is stored (TokenStorage), or the login failed.
 */
public interface InstagramListener {
	/**
	 * No token is passed; it is read from TokenStorage.
	 */
	void onSuccess();

	void onFail(String error);
}
