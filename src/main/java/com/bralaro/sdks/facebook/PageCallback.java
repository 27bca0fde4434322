package com.bralaro.sdks.facebook;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Hands a Facebook result to the waiting callback, then closes the SDK page that ran the flow.
 */
public class PageCallback<R> implements FacebookCallback<R> {
	final Activity page;
	final FacebookCallback<R> callback;

	public PageCallback(Activity page, FacebookCallback<R> callback) {
		this.page = page;
		this.callback = callback;
	}

	@Override
	public void onSuccess(R result) {
		if (callback != null)
			callback.onSuccess(result);
		// The page finishes on every outcome, with or without a callback, after the callback has
		// run.
		page.finish();
	}

	@Override
	public void onCancel() {
		if (callback != null)
			callback.onCancel();
		page.finish();
	}

	@Override
	public void onError(FacebookException error) {
		if (callback != null)
			callback.onError(error);
		page.finish();
	}
}
