/*
 * Listener for a NetworkRequest's start, success with its response text, and failure, called
 * through ResponseHandler.
 */
package com.bralaro.net.core;

public interface RequestCallback {
	public void onStart(NetworkRequest request);
	
	public void onSuccess(NetworkRequest request, String response);

	public void onFailure(NetworkRequest request);
}
