package com.bralaro.sdks.game.community.api;

/**
 * Result of an ApiRequest: code 0 with the reply's data, the server's error code with null data,
 * or -1 when the request failed.
 */
public interface ApiCallback {
	/**
	 * Check code before data; data is null for any nonzero code.
	 */
	void onResult(String apiName, Object data, int code);
}
