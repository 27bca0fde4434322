package com.bralaro.net.core;

/**
 * Callbacks arrive on the handler's thread, always onStart first and then either onSuccess or
 * onFailure.
 */
public interface RequestCallback {
	public void onStart(NetworkRequest mqi);
	
	public void onSuccess(NetworkRequest mqi, String response);

	public void onFailure(NetworkRequest mqi);
}
