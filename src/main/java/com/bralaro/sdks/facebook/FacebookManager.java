package com.bralaro.sdks.facebook;

import com.facebook.CallbackManager;

/**
 * Keeps the Facebook CallbackManager of the page that runs a Facebook flow, so that the page's
 * activity results can be handed to it.
 */
public class FacebookManager {
	private static FacebookManager instance;
	private CallbackManager callbackManager;

	public static synchronized FacebookManager getInstance() {
		if (instance == null)
			instance = new FacebookManager();
		return instance;
	}

	public CallbackManager createCallbackManager() {
		// Replaces the previous manager, so only the latest flow's page gets results.
		// getCallbackManager returns null until a flow has started.
		callbackManager = CallbackManager.Factory.create();
		return callbackManager;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
}
